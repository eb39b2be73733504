/*
 * Shows the service-and-support screen: a list of four name and value rows, plus a line of text in
 * which two phrases are clickable. The version and company values are written into the shared
 * infoValues array in onCreate, before the adapter reads it. Row taps either open web pages in an
 * external viewer or open the dialer. The two phrases open the agreement and privacy screens. An
 * apk subdirectory of the external cache is processed on creation and deleted on destroy, and
 * onActivityResult starts a package install for request code 1.
 */
package com.jalleno.cattleprinter.ui.personal_center;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.jalleno.cattleprinter.R;

import app.template.InfoListAdapter;
import base.BaseActivity;
import app.util.FileHelper;

import java.io.File;

public class ServiceAndSupportActivity extends BaseActivity {
    public static final int DEFAULT_CODE = 0;
    private static final String TAG = "ServiceAndSupportActivity";

    /**
     * Set in onCreate and read again in onDestroy, so the cleanup in onDestroy depends on onCreate
     * having run.
     */
    public File apkDir;
    /**
     * Row values, indexed by row position; slots 0 and 2 start empty and are filled in onCreate
     * before the adapter is created.
     */
    public final String[] infoValues = {"", "vendor.example", "", "15550100000"};

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it; startActivity throws
     * ActivityNotFoundException if no app matches.
     */
    public static void openUrl(ServiceAndSupportActivity activity, String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // 创建安装包目录
        apkDir = new File(getExternalCacheDir() + File.separator + "apk");
        // Both helper calls run before super.onCreate, ahead of any setup done by the base class.
        FileHelper.ensureDirectory(apkDir);
        FileHelper.deleteRecursively(apkDir);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_and_support);

        // 工具栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // ActionBar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        String appVersionName;
        try {
            // Reads the versionName of this app's own package, requesting no extra package-info
            // flags (0).
            appVersionName = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppUtil", "[getAppVersionName]-error：" + e.getMessage());
            // If the lookup fails, the version row shows an empty value and the screen still
            // loads.
            appVersionName = "";
        }
        infoValues[0] = appVersionName;
        infoValues[2] = getString(R.string.company_name);

        String[] menuItemNameTexts = getResources().getStringArray(R.array.service_support_names);
        // One layout per row; the four entries line up by position with the four slots of
        // infoValues and with the names array.
        int[] layouts = {R.layout.item_right_value_arrow, R.layout.item_right_value_arrow,
                         R.layout.item_right_value_arrow, R.layout.item_right_value_arrow};

        ListView listView = findViewById(R.id.listView);
        InfoListAdapter infoListAdapter = InfoListAdapter.create(this, layouts, menuItemNameTexts, infoValues, "ServiceAndSupportModule");
        // create can return null; in that case the list gets no adapter and no click handling, but
        // the rest of onCreate still runs.
        if(infoListAdapter != null){
            listView.setAdapter(infoListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> parent, View view, int position, long itemId){
                    // Position 0 only logs, positions 1 and 2 open web pages, and position 3 fills
                    // in the number in the dialer without placing the call.
                    switch(position){
                        case 0:
                            Log.d(TAG, "点击了app更新");
                            break;
                        case 1:
                            Log.d(TAG, "点击了官网");
                            openUrl(ServiceAndSupportActivity.this, "https://vendor.example");
                            break;
                        case 2:
                            Log.d(TAG, "点击了关于公司");
                            openUrl(ServiceAndSupportActivity.this, "https://vendor.example/pages/contact");
                            break;
                        case 3:
                            Log.d(TAG, "点击了咨询电话");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:15550100000"));
                            startActivity(intent);
                            break;
                    }
                }
            });
        }

        TextView privacyTextView = findViewById(R.id.privacyTextView);
        String clickableString = getString(R.string.user_privacy_agreement);
        String userAgreementSubstring = getString(R.string.user_agreement);
        String privacyPolicySubstring = getString(R.string.privacy_policy);
        // Each phrase is expected to appear inside the full string, because these offsets go
        // straight into setSpan.
        int agreementStart = clickableString.indexOf(userAgreementSubstring);
        int privacyStart = clickableString.indexOf(privacyPolicySubstring);
        SpannableString spannableString = new SpannableString(clickableString);
        ClickableSpan agreementClickSpan = new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                Log.d(TAG, "点击了用户协议");
                Intent intent = new Intent(ServiceAndSupportActivity.this, UserAgreementActivity.class);
                startActivity(intent);
            }
        };
        ClickableSpan privacyClickSpan = new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                Log.d(TAG, "点击了隐私政策");
                Intent intent = new Intent(ServiceAndSupportActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        };
        // Each span runs from the phrase's start to start plus its length; for example, a
        // 4-character phrase at index 10 covers characters 10 to 13. With EXCLUSIVE_INCLUSIVE,
        // text inserted right after the phrase would widen the span, but text inserted right
        // before it would not.
        spannableString.setSpan(agreementClickSpan, agreementStart, agreementStart + userAgreementSubstring.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(privacyClickSpan, privacyStart, privacyStart + privacyPolicySubstring.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Each range gets its own color span instance, because a single span object can occupy
        // only one range in a Spannable.
        ForegroundColorSpan agreementColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        ForegroundColorSpan privacyColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        spannableString.setSpan(agreementColorSpan, agreementStart, agreementStart + userAgreementSubstring.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(privacyColorSpan, privacyStart, privacyStart + privacyPolicySubstring.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // A transparent highlight keeps a tapped phrase from getting a colored press background.
        privacyTextView.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what passes taps on to the ClickableSpan onClick handlers; without
        // it the phrases do not respond.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setText(spannableString);
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
        // Removes the apk directory created for this screen, using the File that onCreate stored.
        FileHelper.deleteRecursively(apkDir);
    }

    // 选项菜单项选择回调方法
    @Override
    public final boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            // 点击了状态栏返回键
            case android.R.id.home:
                // 点击返回键时销毁当前活动
                finish();
                break;
        }
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with request code 1 leads to an install; every other
        // combination shows the permission-denied toast.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String apkPath = null;
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            File file = new File(apkPath);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The file is shared through this app's FileProvider under the authority package name
            // plus ".fileprovider", and the read-grant flag lets the receiving app open the
            // content URI.
            Uri contentUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", file);
            // The apk MIME type sends the view intent to an app that installs packages.
            installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            startActivity(installIntent);
        } else {
            Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
        }
    }
}
