/*
 * Application subclass that, when the process is created, gets the AppBootstrap instance for this
 * context and starts it.
 */
package com.jalleno.cattleprinter.ui.base;

import android.app.Application;

import locale.AppBootstrap;

public class CattleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppBootstrap bootstrap = AppBootstrap.getInstance(this);
        bootstrap.start();
    }

}
