package com.appsflyer.lvl;

import android.content.Context;

/**
 * Stand-in (stubs/) for AppsFlyer's optional License Verification Library (com.appsflyer:lvl, not served).
 * af-android-sdk 6.13.0 has a class implementing AppsFlyerLVL.resultListener; ART tolerates the missing
 * class, the JVM verifier does not (NoClassDefFoundError on AppsFlyerLib.init). AppsFlyer calls checkLicense
 * inside catch (Throwable) and treats a throw as "LVL absent". This stand-in always refuses.
 */
public final class AppsFlyerLVL {
    private AppsFlyerLVL() {}

    public interface resultListener {
        void onLvlResult(String signedData, String signature);
        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        throw new UnsupportedOperationException("licence verification refused: no licence service here");
    }
}
