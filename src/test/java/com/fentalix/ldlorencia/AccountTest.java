/*
 * Exercises logout and the saved-account checks through MainActivity, using the server, activity
 * and helpers inherited from AppTestBase. Each logout test creates and logs in one account, opens
 * the confirm dialog, presses a button, then idles so queued callbacks run before the assertions.
 */
package com.fentalix.ldlorencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.talnora.efsdk.EFSDK;
import vn.talnora.efsdk.R;
import vn.talnora.efsdk.local.LocalDataManager;
import vn.talnora.efsdk.mvc.view.login.LoginFragment;

/** Logout, and the checks for a saved account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    @Test
    public void confirmedLogoutClearsTheAccountAndTellsUnity() {
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        logIn("player_one", "secret1");

        activity.Logout();
        // button1 is the AlertDialog's positive button, so this confirms the logout.
        shownDialog(activity.getString(R.string.str_confirm_loggout)).findViewById(android.R.id.button1).performClick();
        idle();

        // Unity receives exactly one logout message, with an empty argument.
        assertEquals(Collections.singletonList(""), unityMessages("SDK_CallBack_LogoutSuc"));
        assertFalse(activity.GetAccountlocalData());
        // The stored credential, which held the password before, now reads back empty.
        assertEquals("", LocalDataManager.INSTANCE.loadCredential());
        // Login after logout shows the login form again.
        activity.Login();
        assertNotNull(screen(LoginFragment.class));
    }

    @Test
    public void cancelledLogoutChangesNothing() {
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        logIn("player_one", "secret1");

        activity.Logout();
        // button2 is the negative button, so the dialog is dismissed without logging out.
        shownDialog(activity.getString(R.string.str_confirm_loggout)).findViewById(android.R.id.button2).performClick();
        idle();

        assertTrue(unityMessages("SDK_CallBack_LogoutSuc").isEmpty());
        assertTrue(activity.GetAccountlocalData());
        // The stored credential is still exactly the password used to log in.
        assertEquals("secret1", LocalDataManager.INSTANCE.loadCredential());
    }

    @Test
    public void logoutWithAListenerTellsTheListener() {
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        logIn("player_one", "secret1");
        AtomicBoolean told = new AtomicBoolean();

        // Passing a listener to EFSDK.logout still goes through the same confirm dialog; the
        // listener fires after confirmation.
        EFSDK.logout(activity, () -> told.set(true));
        shownDialog(activity.getString(R.string.str_confirm_loggout)).findViewById(android.R.id.button1).performClick();
        idle();

        assertTrue(told.get());
        assertFalse(activity.GetAccountlocalData());
    }

    @Test
    public void accountChecksFollowTheSavedAccount() {
        // Both checks start false with no saved account; after login only GetAccountlocalData
        // turns true, so CanChangeSDK_Account stays false here.
        assertFalse(activity.GetAccountlocalData());
        assertFalse(activity.CanChangeSDK_Account());
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        logIn("player_one", "secret1");

        assertTrue(activity.GetAccountlocalData());
        assertFalse(activity.CanChangeSDK_Account());
    }
}
