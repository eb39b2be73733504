/*
 * Shows the personal center screen: a toolbar, a login panel and an icon menu whose five rows open
 * a web page, a language dialog, two support screens, and either login or account settings. The
 * phone number field drives the login panel: only a value of exactly 11 characters counts as
 * logged in, and showLoggedInState then masks it into the panel, while any other value leaves the
 * login prompts. localizedContext is the shared source of strings. It starts as the activity
 * itself and is replaced by a locale-wrapped context when the language-change broadcast arrives,
 * after which the title, menu names and login panel are redrawn. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.jalleno.cattleprinter.ui.personal_center;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.template.IconMenuAdapter;
import app.util.ApiServiceFactory;
import app.util.SharedPreferencesHelper;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;

import ui.account.LanguageChoiceListener;
import ui.account.QueryAccountCallback;

import locale.AppBootstrap;
import locale.Language;
import locale.LocaleContextWrapper;

public class PersonalCenterActivity extends BaseActivity {
    /**
     * Position of the first menu row; rows 1 to 4 are matched by bare numbers in the click
     * listener, so this constant and those numbers must follow the same array order.
     */
    public static final int ITEM_WEBSITE = 0;
    private final static String TAG = "PersonalCenterActivity";

    /**
     * Every later string lookup goes through this context, so swapping it for a locale-wrapped one
     * changes the text without recreating the activity.
     */
    public Context localizedContext;
    /**
     * Same array instance the adapter was built with; the receiver overwrites its entries in
     * place, so a notifyDataSetChanged call is enough to show new names.
     */
    public CharSequence[] itemNames;
    public TextView titleView;
    public IconMenuAdapter adapter;
    public LanguageChangeReceiver languageReceiver;
    public AlertDialog.Builder languageDialogBuilder;
    /**
     * Labels in the language dialog; selectedLanguage indexes into this order.
     */
    public final String[] languages = {"简体中文", "English"};
    /**
     * Checked entry when the dialog opens: 0 by default, set to 1 in onCreate when the current
     * language equals Language.tag(2).
     */
    public int selectedLanguage = 0;
    public LinearLayout loginLayout;
    public TextView loginText;
    public TextView loginTipText;
    /**
     * Logged-in number; null, empty or any length other than 11 is treated as logged out by every
     * check in this class.
     */
    public String phoneNumber;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }

        titleView = findViewById(R.id.tv_title);
        localizedContext = this;

        // One builder reused for each dialog; the title and items are set again on every click
        // before show().
        languageDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        languageReceiver = new LanguageChangeReceiver();
        IntentFilter filter = new IntentFilter("com.jalleno.cattleprinter.languagechange");
        // On API 26 and up the overload taking RECEIVER_NOT_EXPORTED is used, which keeps other
        // apps' broadcasts out; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(languageReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(languageReceiver, filter);
        }

        ListView listView = findViewById(R.id.listView);
        // Icons and names are parallel arrays, so row i pairs the ith icon with the ith name;
        // reordering one needs the other and the switch below changed to match.
        TypedArray icons = getResources().obtainTypedArray(R.array.personal_center_icons);
        itemNames = getResources().getTextArray(R.array.personal_center_names);
        adapter = new IconMenuAdapter(this, R.layout.item_left_icon_right_arrow, icons, itemNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Rows map as 0 web page, 1 language dialog, 2 and 3 the two support screens, 4
                // login or account depending on phoneNumber.
                switch (position) {
                    case ITEM_WEBSITE:
                        intent = new Intent();
                        // The page opens in whichever app handles ACTION_VIEW for that URI.
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://shop.example/collections/all"));
                        startActivity(intent);
                        break;
                    case 1:
                        languageDialogBuilder.setTitle(localizedContext.getString(R.string.language_settings));
                        // The dialog preselects selectedLanguage, and the choice listener receives
                        // this activity.
                        languageDialogBuilder.setSingleChoiceItems(languages, selectedLanguage, new LanguageChoiceListener(PersonalCenterActivity.this));
                        languageDialogBuilder.show();
                        break;
                    case 2:
                        intent = new Intent(PersonalCenterActivity.this, ServiceAndSupportActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(PersonalCenterActivity.this, ServiceAndHelpActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        // Logged out, e.g. an empty string or a 10-digit number: login starts with
                        // request code 1, which onActivityResult matches.
                        if (phoneNumber == null || phoneNumber.length() != 11) {
                            Intent loginIntent = new Intent(localizedContext, LoginActivity.class);
                            startActivityForResult(loginIntent, 1);
                        } else {
                            Intent accountIntent = new Intent(localizedContext, AccountSettingActivity.class);
                            // Logged in: the account screen gets the number under the
                            // "phoneNumber" key.
                            accountIntent.putExtra("phoneNumber", phoneNumber);
                            startActivity(accountIntent);
                        }
                }
            }
        });

        loginText = findViewById(R.id.tv_login);
        loginTipText = findViewById(R.id.tv_login_tip);
        loginLayout = findViewById(R.id.linear_layout_login);
        // Tapping the panel also starts login with request code 1; showLoggedInState disables the
        // panel, so this fires only while logged out.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent loginIntent = new Intent(localizedContext, LoginActivity.class);
                startActivityForResult(loginIntent, 1);
            }
        });

        // Restores the saved number with an empty-string default, so a login from an earlier
        // session shows at once.
        phoneNumber = (String) SharedPreferencesHelper.getValue(localizedContext, "sp_phone_number", "");
        if (phoneNumber != null && phoneNumber.length() == 11) {
            showLoggedInState();
        }

        String language = AppBootstrap.getInstance(this).getLanguage();
        // A saved language equal to Language.tag(2) preselects the second entry of languages in
        // the dialog.
        if (language.equals(Language.tag(2))) {
            selectedLanguage = 1;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent()");
        super.onNewIntent(intent);

        // 退出登录
        phoneNumber = "";
        loginText.setText(localizedContext.getString(R.string.click_login));
        loginTipText.setText(localizedContext.getString(R.string.tip_login));
        loginLayout.setEnabled(true);
    }

    @Override
    public final void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        // On each resume while logged in, the number is sent to the account query service;
        // QueryAccountCallback handles the reply with this activity.
        if (phoneNumber != null && phoneNumber.length() == 11) {
            // Query the account.
            ApiServiceFactory.getService().queryPhone(phoneNumber).enqueue(new QueryAccountCallback(this));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from request code 1 with RESULT_OK are used; the number comes back under
        // "phone_number", a different key from the one sent to the account screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            phoneNumber = data.getStringExtra("phone_number");
            if (phoneNumber != null && phoneNumber.length() == 11) {
                showLoggedInState();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(languageReceiver);

        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen; true is returned for every item, so none falls through
        // to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Masks the number: for 12345678901 the title gets user_name formatted with 8901 and the tip
     * shows 123****8901. Needs at least four characters; callers reach it only after checking for
     * length 11.
     */
    public final void showLoggedInState() {
        String lastFourDigits = phoneNumber.substring(phoneNumber.length() - 4);
        loginText.setText(localizedContext.getString(R.string.user_name, lastFourDigits));
        String firstThreeDigits = phoneNumber.substring(0, 3);
        loginTipText.setText(firstThreeDigits + "****" + lastFourDigits);
        // Disabling the panel blocks its login click while logged in.
        loginLayout.setEnabled(false);
    }

    /**
     * Redraws the screen in the language named by the broadcast's "newLanguage" extra.
     */
    public final class LanguageChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String newLanguage = intent.getStringExtra("newLanguage");
            // Dialog titles and login prompts set later also read from this wrapped context.
            localizedContext = LocaleContextWrapper.wrap(context, newLanguage);
            titleView.setText(localizedContext.getString(R.string.personal_center));

            // Update icon menu adapter.
            Resources resources = localizedContext.getResources();
            String[] names = resources.getStringArray(R.array.personal_center_names);
            // Copies only itemNames.length entries into the existing array; the new array needs at
            // least that many or arraycopy throws.
            System.arraycopy(names, 0, itemNames, 0, itemNames.length);
            adapter.notifyDataSetChanged();

            // Same masking as showLoggedInState, but the panel's enabled state is left as it is.
            if (phoneNumber != null && phoneNumber.length() == 11) {
                String lastFourDigits = phoneNumber.substring(phoneNumber.length() - 4);
                loginText.setText(localizedContext.getString(R.string.user_name, lastFourDigits));
                String firstThreeDigits = phoneNumber.substring(0, 3);
                loginTipText.setText(firstThreeDigits + "****" + lastFourDigits);
            } else {
                loginText.setText(localizedContext.getString(R.string.click_login));
                loginTipText.setText(localizedContext.getString(R.string.tip_login));
            }
        }
    }
}
