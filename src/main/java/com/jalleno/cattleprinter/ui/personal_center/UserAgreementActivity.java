/*
 * Shows the user agreement by loading a bundled HTML asset into a WebView that is created in code
 * and added to a container layout. Which asset is loaded depends on whether the app's configured
 * language equals Language.tag(1). When the activity is destroyed, the WebView is removed from its
 * container and destroyed.
 */
package com.jalleno.cattleprinter.ui.personal_center;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import locale.Language;
import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;
import locale.AppBootstrap;

public class UserAgreementActivity extends BaseActivity {
    public WebView webView;
    public FrameLayout container;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        // 工具栏
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // ActionBar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        container = findViewById(R.id.web_view_container);
        // The WebView is built with the application context and kept in a field so that onDestroy
        // can release it.
        webView = new WebView(getApplicationContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        webView.setLayoutParams(params);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        container.addView(webView);
        String language = AppBootstrap.getInstance(this).getLanguage();
        // Any language other than the one equal to Language.tag(1) gets the English file.
        if(language.equals(Language.tag(1))){
            webView.loadUrl("file:///android_asset/user_agreement.html");
        }
        else {
            webView.loadUrl("file:///android_asset/user_agreement_english.html");
        }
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
    public final void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy() is called on it.
        container.removeAllViews();
        webView.destroy();
    }

}
