package app.print.ui;

import android.view.View;

import app.util.SharedPreferencesHelper;
import com.jalleno.cattleprinter.ui.MainActivity;
import popup.AgreementDialog;

public final class PrivacyAcceptListener implements View.OnClickListener
{
    public final AgreementDialog dialog;
    public final MainActivity activity;
    
    public PrivacyAcceptListener(MainActivity activity, AgreementDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    // 接受隐私协议，初始化接下来操作
    @Override
    public void onClick(View v)
    {
        // The order is kept: save consent, request the network, set resumed, then handle a
        // pending intent. Setting resumed also lets PrinterStatusPoller begin querying.
        this.dialog.dismiss();
        this.activity.privacyAccepted = true;
        SharedPreferencesHelper.putValue(this.activity, "sp_privacy",
            this.activity.privacyAccepted);
        this.activity.printerConnectionHelper.requestNetwork(null);
        this.activity.resumed = true;
        
        // handlePrintUri runs only when intentData is set.
        if (this.activity.intentData != null)
        {
            this.activity.handlePrintUri();
        }
    }
}
