/*
 * Opens the login screen from the re-login dialog and starts it for a result with request code 1;
 * LoginCallback returns RESULT_OK with the phone number when the login succeeds.
 */
package ui.account;

import android.content.DialogInterface;
import android.content.Intent;

import com.jalleno.cattleprinter.ui.personal_center.LoginActivity;

public final class ReLoginClickListener implements DialogInterface.OnClickListener {

    public final QueryAccountCallback owner;

    public ReLoginClickListener(QueryAccountCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent(owner.activity.localizedContext, LoginActivity.class);
        owner.activity.startActivityForResult(intent, 1);
    }

}
