/*
 * Makes a span of login-screen text clickable; each click opens the user agreement screen from the
 * owning activity, and the view argument is not used.
 */
package ui.account;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalleno.cattleprinter.ui.personal_center.LoginActivity;
import com.jalleno.cattleprinter.ui.personal_center.UserAgreementActivity;

public final class UserAgreementSpan extends ClickableSpan {

    public final LoginActivity owner;

    public UserAgreementSpan(LoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(owner, UserAgreementActivity.class);
        owner.startActivity(intent);
    }

}
