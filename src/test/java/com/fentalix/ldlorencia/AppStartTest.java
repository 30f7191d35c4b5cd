/*
 * Checks that app start configures EFSDK from the host's settings and that MainActivity reports
 * the manifest's version code and name.
 */
package com.fentalix.ldlorencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.talnora.efsdk.EFSDK;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    @Test
    public void startConfiguresTheSdkAndGivesTheManifestVersion() {
        EFSDK sdk = EFSDK.shared();
        assertEquals(Integer.valueOf(2), sdk.getAppId());
        assertEquals("com.fentalix.ldlorencia", sdk.getPackage_name());
        assertEquals("YOUR_EFSDK_APP_ID", sdk.getEfPackageName());
        // assertSame shows the SDK keeps the Application object itself as its context, not the
        // activity.
        assertSame(activity.getApplication(), sdk.getCurrentContext());
        assertNotNull(sdk.getAppContainer().getInAppPurchaseManager());
        // Analytics and the purchase manager are created during start, before any test action.
        assertNotNull(sdk.getMFirebaseAnalytics());
        assertEquals(73, activity.GetAppVersion());
        assertEquals("1.7.07", activity.GetAppVersionName());
    }
}
