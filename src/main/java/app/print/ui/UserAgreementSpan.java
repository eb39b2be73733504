/*
 * Clickable text span that opens UserAgreementActivity from MainActivity through an explicit
 * intent with no extras. The clicked view is not used, and no activity state changes.
 */
package app.print.ui;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalleno.cattleprinter.ui.MainActivity;
import com.jalleno.cattleprinter.ui.personal_center.UserAgreementActivity;

// 用户协议链接的ClickableSpan
public final class UserAgreementSpan extends ClickableSpan
{
    public final MainActivity activity;
    
    public UserAgreementSpan(MainActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View widget)
    {
        this.activity.startActivity(new Intent(this.activity, UserAgreementActivity.class));
    }
}
