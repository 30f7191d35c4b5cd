/*
 * Application entry point that caches the app's version code and name, exposes itself through a
 * static instance for MainActivity, and configures EFSDK with this object as both context and
 * EFSDKInterface.
 */
package com.fentalix.ldlorencia;

import android.app.Application;
import android.content.pm.PackageManager;

import vn.talnora.efsdk.EFSDK;
import vn.talnora.efsdk.EFSDKInterface;

public class MainApplication extends Application implements EFSDKInterface {
    static MainApplication application;
    public int version = -1;
    public String versionName = "";

    public static MainApplication GetInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        // Set first, so GetInstance returns null until onCreate runs.
        application = this;
        try {
            this.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            this.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        super.onCreate();
        String packageName = getPackageName();
        EFSDK.configure(2, packageName, this, this, "YOUR_EFSDK_APP_ID");
        EFSDK.shared().sdkOnCreate(this);
    }
}
