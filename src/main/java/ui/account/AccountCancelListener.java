/*
 * Starts the account-deletion request once NetworkConnectManager reports the network, and hands
 * itself to AccountCancelCallback so the reply handler reaches the same activity, dialog and
 * manager.
 */
package ui.account;

import android.app.Dialog;

import com.jalleno.cattleprinter.ui.personal_center.AccountCancelActivity;

import app.util.ApiServiceFactory;
import app.util.NetworkConnectManager;

public final class AccountCancelListener implements NetworkConnectManager.NetworkListener {

    public final AccountCancelActivity activity;
    public final Dialog dialog;
    public final NetworkConnectManager connectManager;

    public AccountCancelListener(AccountCancelActivity activity, Dialog dialog, NetworkConnectManager connectManager) {
        this.activity = activity;
        this.dialog = dialog;
        this.connectManager = connectManager;
    }

    @Override
    public void onNetworkChanged() {
        // The phone number is read from the activity when the network event arrives, not when this
        // listener is built.
        ApiServiceFactory.getService().deletePhone(activity.phoneNumber).enqueue(new AccountCancelCallback(this));
    }

}
