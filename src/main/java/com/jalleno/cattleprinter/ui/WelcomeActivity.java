package com.jalleno.cattleprinter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.jalleno.cattleprinter.R;

import base.BaseActivity;

public class WelcomeActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The Handler posts to the main thread's looper. After 3000 ms it opens MainActivity and
        // finishes, so back does not return here; a screen left before then opens nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (WelcomeActivity.this.isFinishing()) {
                    return;
                }
                WelcomeActivity.this.startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                WelcomeActivity.this.finish();
            }
        },3000);
    }
}
