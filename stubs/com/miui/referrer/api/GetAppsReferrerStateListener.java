package com.miui.referrer.api;

/**
 * Stand-in (stubs/) of an optional AppsFlyer dependency (Xiaomi GetApps referrer). af-android-sdk 6.13.0 has a
 * class implementing it; the JVM verifier needs the interface to load that class. AppsFlyer itself checks
 * Class.forName("com.miui.referrer.api.GetAppsReferrerClient"), which stays absent, so the feature stays off.
 */
public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);
    void onGetAppsServiceDisconnected();
}
