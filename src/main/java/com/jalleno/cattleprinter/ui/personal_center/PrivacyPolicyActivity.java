/*
 * Shows the privacy policy from a bundled HTML asset in a WebView built in code and added to a
 * container, picking the asset by the app's current language. The WebView is created on the
 * application context, keeps navigation inside itself through a plain WebViewClient, and is
 * detached and destroyed in onDestroy.
 */
package com.jalleno.cattleprinter.ui.personal_center;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import locale.Language;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;

import locale.AppBootstrap;

public class PrivacyPolicyActivity extends BaseActivity {
    public FrameLayout container;
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }

        container = findViewById(R.id.web_view_container);
        // Made on the application context and sized to fill the container.
        webView = new WebView(getApplicationContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        // A plain WebViewClient keeps link navigation inside this view rather than handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        container.addView(webView);

        String language = AppBootstrap.getInstance(this).getLanguage();
        // Only a language equal to Language.tag(1) gets the first asset; any other language,
        // listed or not, gets the English one.
        if (language.equals(Language.tag(1))) {
            webView.loadUrl("file:///android_asset/privacy_policy.html");
        } else {
            webView.loadUrl("file:///android_asset/privacy_policy_english.html");
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The view is removed from its parent before destroy() is called on it.
        container.removeAllViews();
        webView.destroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen; true is returned for all items.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
