/*
 * Clickable text span that opens PrivacyPolicyActivity from MainActivity through an explicit
 * intent with no extras. The clicked view is not used, and no activity state changes.
 */
package app.print.ui;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalleno.cattleprinter.ui.MainActivity;
import com.jalleno.cattleprinter.ui.personal_center.PrivacyPolicyActivity;

public final class PrivacyPolicySpan extends ClickableSpan
{
    public final MainActivity activity;
    
    public PrivacyPolicySpan(MainActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View widget)
    {
        this.activity.startActivity(new Intent(this.activity, PrivacyPolicyActivity.class));
    }
}
