/*
 * Sets up the process-wide application object: MultiDex is installed when the base context
 * attaches, and onCreate logs, runs the DexBridge hook, then calls the superclass onCreate before
 * it initialises QdSdk with the application and turns on its ANR tracking.
 */
package com.pellavio.leyo;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.vellalia.sdk.QdSdk;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MyApplication extends Application {
    public static void safedk_MyApplication_onCreate_77845e0f1f3093835010a66fa3a84ef6(MyApplication application) {
        application.super$onCreate();
        QdSdk.getInstance().init(application);
        QdSdk.getInstance().trackANRException();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    // SafeDK hooks run before the application's own onCreate logic
    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/pellavio/leyo/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_MyApplication_onCreate_77845e0f1f3093835010a66fa3a84ef6(this);
    }

    /**
     * Static methods cannot call super, so this private helper lets the static onCreate body reach
     * Application.onCreate.
     */
    private void super$onCreate() {
        super.onCreate();
    }
}
