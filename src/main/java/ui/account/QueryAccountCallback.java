/*
 * Checks the reply of an account query for the personal centre screen. When the reply contains the
 * query-failure phrase, the stored login is cleared, the login text and tip are reset, the login
 * area is re-enabled, and a dialog offers to log in again through ReLoginClickListener. Other
 * replies, unreadable bodies, bad statuses and transport failures change nothing. Dialog strings
 * come from the activity's localized context.
 */
package ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.personal_center.PersonalCenterActivity;

import java.io.IOException;

import app.util.SharedPreferencesHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

public final class QueryAccountCallback implements Callback<ResponseBody> {

    public final PersonalCenterActivity activity;

    public QueryAccountCallback(PersonalCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                String queryResult = null;
                try {
                    queryResult = body.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Unlike the login and captcha callbacks, an unreadable body here is dropped
                // silently, with no message.
                if (queryResult == null) {
                    return;
                }
                Log.d("TAG", "queryResult = " + queryResult);
                if (queryResult.contains("查询失败")) {
                    // Clear the stored login and ask the user to log in again
                    SharedPreferencesHelper.putValue(activity, "sp_phone_number", "");
                    // The in-memory number is cleared along with the stored one so that both
                    // agree.
                    activity.phoneNumber = "";
                    activity.loginText.setText(activity.localizedContext.getString(R.string.click_login));
                    activity.loginTipText.setText(activity.localizedContext.getString(R.string.tip_login));
                    activity.loginLayout.setEnabled(true);
                    // show() must run before getButton, because AlertDialog returns null buttons
                    // until the dialog has been shown.
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle(activity.localizedContext.getString(R.string.tip))
                            .setMessage(activity.localizedContext.getString(R.string.relogin_tip))
                            .setPositiveButton(activity.localizedContext.getString(R.string.login), new ReLoginClickListener(this))
                            .setNegativeButton(activity.localizedContext.getString(R.string.mis_permission_dialog_cancel), null)
                            .show();
                    // Both buttons get the same style: case kept as written, with bold monospace
                    // text.
                    TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeButton.setAllCaps(false);
                    negativeButton.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                    TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setAllCaps(false);
                    positiveButton.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
                }
            }
        }
    }

}
