/*
 * Handles the decline button of the privacy agreement dialog. It dismisses the dialog, stores
 * false under the sp_privacy preference and finishes MainActivity. It does not touch the network
 * request, the resumed flag or any pending intent.
 */
package app.print.ui;

import android.view.View;

import app.util.SharedPreferencesHelper;
import com.jalleno.cattleprinter.ui.MainActivity;
import popup.AgreementDialog;

// 隐私条款“拒绝”按钮的监听器
public final class PrivacyDeclineListener implements View.OnClickListener
{
    public final AgreementDialog dialog;
    public final MainActivity activity;
    
    public PrivacyDeclineListener(MainActivity activity, AgreementDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    // 拒绝协议，关闭Activity
    @Override
    public void onClick(View v)
    {
        this.dialog.dismiss();
        this.activity.privacyAccepted = false;
        SharedPreferencesHelper.putValue(this.activity, "sp_privacy",
            this.activity.privacyAccepted);
        this.activity.finish();
    }
}
