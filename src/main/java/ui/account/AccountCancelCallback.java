/*
 * Handles the server reply to an account-cancellation request started by AccountCancelListener,
 * taking the activity, progress dialog and connection manager from that owner. Retrofit calls
 * either onFailure or onResponse, and each path dismisses the dialog first. A readable body is
 * matched by substring against the server's phrases to pick a message. On success the stored phone
 * number is blanked and the personal centre screen is opened.
 */
package ui.account;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.jalleno.cattleprinter.R;
import com.jalleno.cattleprinter.ui.personal_center.PersonalCenterActivity;

import java.io.IOException;

import app.util.DialogUtils;
import app.util.SharedPreferencesHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.ResponseBody;

public final class AccountCancelCallback implements Callback<ResponseBody> {

    /**
     * Shares the activity, dialog and connection manager with the listener that enqueued this
     * call.
     */
    public final AccountCancelListener owner;

    public AccountCancelCallback(AccountCancelListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // On every outcome the dialog is dismissed and connectManager released exactly once.
        DialogUtils.dismissDialog(owner.dialog);
        DialogUtils.showMessage(owner.activity, owner.activity.getString(R.string.account_cancel_fail));
        owner.connectManager.release();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        DialogUtils.dismissDialog(owner.dialog);
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                String cancelResult = null;
                try {
                    // string() consumes the body; an IOException leaves cancelResult null, which
                    // is reported below as a cancel failure.
                    cancelResult = body.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                owner.connectManager.release();
                if (cancelResult == null) {
                    DialogUtils.showMessage(owner.activity, owner.activity.getString(R.string.account_cancel_fail));
                    return;
                }
                Log.d("TAG", "cancelResult = " + cancelResult);
                // The outcome rests on a substring match against the raw reply, so any reply that
                // contains the success phrase counts, whatever else it holds.
                if (cancelResult.contains("注销帐号成功！")) {
                    Toast.makeText(owner.activity, R.string.account_cancel_successful, Toast.LENGTH_SHORT).show();
                    // Blanking the stored phone number clears the saved login before the personal
                    // centre screen is started.
                    SharedPreferencesHelper.putValue(owner.activity, "sp_phone_number", "");
                    Intent intent = new Intent(owner.activity, PersonalCenterActivity.class);
                    owner.activity.startActivity(intent);
                } else {
                    DialogUtils.showMessage(owner.activity, cancelResult.contains("帐号不存在！") ?
                            owner.activity.getString(R.string.account_not_exist) :
                            owner.activity.getString(R.string.account_cancel_fail));
                }
                return;
            }
        }
        // Reached for a non-2xx status or a null body.
        DialogUtils.showMessage(owner.activity, owner.activity.getString(R.string.server_request_failed));
        owner.connectManager.release();
    }

}
