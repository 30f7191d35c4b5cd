/*
 * Tests EFSDK calls that the game makes outside the SDK's screens. hideLoginForm must run its
 * callback both when no form is shown and when one is, and dismiss the shown form. setListener1
 * must leave the listener on the shared EFSDK instance. The game-server and event calls are only
 * required to run without throwing.
 */
package com.fentalix.ldlorencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.talnora.efsdk.EFSDK;
import vn.talnora.efsdk.EFSDKInterface;
import vn.talnora.efsdk.mvc.view.login.LoginFragment;

/** EFSDK calls the game makes outside the SDK's screens: hideLoginForm, setListener1, setGameServer, logEvent0..3. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest extends AppTestBase {

    @Test
    public void hideLoginFormDismissesAShownFormAndRunsItsCallbackEitherWay() {
        // The counter sums both hideLoginForm calls: one with no form shown, one after Login() has
        // shown the form, for a total of 2.
        AtomicInteger callbacks = new AtomicInteger();
        EFSDK.hideLoginForm(() -> {
            callbacks.incrementAndGet();
            return Unit.INSTANCE;
        });

        activity.Login();
        assertNotNull(screen(LoginFragment.class));
        EFSDK.hideLoginForm(() -> {
            callbacks.incrementAndGet();
            return Unit.INSTANCE;
        });

        // The second call dismissed the shown login form.
        assertNull(screen(LoginFragment.class));
        assertEquals(2, callbacks.get());
    }

    @Test
    public void listenerGameServerAndEventsReachTheSdk() {
        EFSDKInterface listener = new EFSDKInterface() {
        };
        EFSDK.setListener1(listener);
        assertSame(listener, EFSDK.shared().getListener());

        EFSDK.setGameServer("s1");
        EFSDK.logEvent0("level_up");
        EFSDK.logEvent1("level_up", "level", "2");
        EFSDK.logEvent2("purchase", "item", "sword", "price", "10");
        EFSDK.logEvent3("quest", "id", "7", "step", "2", "result", "done");
        // Idling runs anything these calls posted to the main looper before the test ends.
        idle();
    }
}
