/*
 * Starts the SDK's activities under Robolectric and checks what each one shows or launches next.
 * start runs an activity through setup and then idles; nextStarted takes the next intent an
 * activity launched and checks its target; tap sends one short gesture. Accounts and logins set up
 * on the test server before a start decide which branch an activity takes: the login form or the
 * saved-account callback, a toast or the profile, or the email-update request.
 */
package com.fentalix.ldlorencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.talnora.efsdk.EFSDK;
import vn.talnora.efsdk.R;
import vn.talnora.efsdk.mvc.activities.AuthActivity;
import vn.talnora.efsdk.mvc.activities.GamePlayActivity;
import vn.talnora.efsdk.mvc.activities.SingleActivity;
import vn.talnora.efsdk.mvc.view.dialog.DialogUpdateUsername;
import vn.talnora.efsdk.mvc.view.login.LoginFragment;
import vn.talnora.efsdk.mvc.view.profile.ProfileFragment;
import vn.talnora.efsdk.utils.Util;

/** AuthActivity through EFSDK.showLogin, and GamePlayActivity with its SingleActivity. */
@RunWith(RobolectricTestRunner.class)
public class SdkActivitiesTest extends AppTestBase {

    @Test
    public void showLoginStartsAuthActivityWithPortraitGuidelinesAndTheLoginForm() {
        GamePlayActivity caller = start(GamePlayActivity.class, new Intent(activity, GamePlayActivity.class));

        EFSDK.showLogin(caller);

        // showLogin finishes the caller and launches AuthActivity, which is then started from that
        // intent so its layout can be read.
        assertTrue(caller.isFinishing());
        AuthActivity auth = start(AuthActivity.class, nextStarted(caller, AuthActivity.class));
        // Guideline fractions are compared with zero tolerance, so they must equal the layout
        // values exactly.
        assertEquals(0.08f, guidePercent(auth, R.id.guideline3), 0f);
        assertEquals(0.92f, guidePercent(auth, R.id.guideline4), 0f);
        assertEquals(0.1f, guidePercent(auth, R.id.guideline5), 0f);
        assertEquals(0.9f, guidePercent(auth, R.id.guideline6), 0f);
        assertNotNull(screenIn(auth, LoginFragment.class));
    }

    @Test
    public void authActivityReportsASavedAccountToTheLoginListener() {
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        int userId = logIn("player_one", "secret1").getUserId();
        // Cleared so that the first message read below was sent by AuthActivity, not by the
        // earlier login.
        UnityPlayer.clearSentMessages();

        AuthActivity auth = start(AuthActivity.class, new Intent(activity, AuthActivity.class));

        // The callback text starts with the user id and a comma, e.g. "42," for id 42, and no
        // login form is shown.
        assertTrue(unityMessages("SDK_CallBack_LoginSuc").get(0).startsWith(userId + ","));
        assertNull(screenIn(auth, LoginFragment.class));
    }

    @Test
    public void floatingButtonFollowsTheFingerAndATapTogglesItsIcons() {
        GamePlayActivity game = start(GamePlayActivity.class, new Intent(activity, GamePlayActivity.class));
        View button = game.findViewById(R.id.fr_floating_view);
        View icons = game.findViewById(R.id.tr_child_icon);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        int left = params.leftMargin;
        int top = params.topMargin;

        // Pressing at (300, 400) and moving to (350, 480) shifts the margins by 50 and 80; a drag
        // like this leaves the icons hidden.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 350, 480, 0));
        params = (FrameLayout.LayoutParams) button.getLayoutParams();
        assertEquals(left + 50, params.leftMargin);
        assertEquals(top + 80, params.topMargin);
        assertEquals(View.GONE, icons.getVisibility());

        // Each tap has its own start time, so the two are separate gestures: the first shows the
        // icons, the second hides them.
        tap(button, 1000);
        assertEquals(View.VISIBLE, icons.getVisibility());
        tap(button, 2000);
        assertEquals(View.GONE, icons.getVisibility());
    }

    @Test
    public void accountIconOpensTheProfileOrSaysNotLoggedIn() {
        GamePlayActivity game = start(GamePlayActivity.class, new Intent(activity, GamePlayActivity.class));
        game.findViewById(R.id.iv_account).performClick();
        assertEquals(game.getString(R.string.str_not_yet_loggined), ShadowToast.getTextOfLatestToast());

        server.createAccount("player_one", "secret1", "one@example.com", 0);
        logIn("player_one", "secret1");
        // After a login, the same click starts SingleActivity on the profile instead of showing a
        // toast.
        game.findViewById(R.id.iv_account).performClick();
        SingleActivity single = start(SingleActivity.class, nextStarted(game, SingleActivity.class));
        assertNotNull(screenIn(single, ProfileFragment.class));
    }

    @Test
    public void logoutIconDeletesTheDeviceAfterARefreshAndOpensLogin() throws InterruptedException {
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        // With an expired token, the expected requests are the delete, a refresh, and then the
        // same delete again.
        logInWithAnExpiredToken("player_one", "secret1");
        GamePlayActivity game = start(GamePlayActivity.class, new Intent(activity, GamePlayActivity.class));

        game.findViewById(R.id.iv_logout).performClick();
        shownDialog(game.getString(R.string.str_confirm_loggout)).findViewById(android.R.id.button1).performClick();

        // Only once the local account data is gone is the request list complete and AuthActivity
        // launched.
        waitUntil("the logout", () -> !activity.GetAccountlocalData());
        String delete = "DELETE devices/" + Util.INSTANCE.getUuid(game);
        assertEquals(Arrays.asList("POST login", delete, "POST refresh", delete), server.requests());
        nextStarted(game, AuthActivity.class);
    }

    @Test
    public void purchaseRowBuysThroughTheSdkAndReportsTheUnpaidFlow() {
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        logIn("player_one", "secret1");
        GamePlayActivity game = start(GamePlayActivity.class, new Intent(activity, GamePlayActivity.class));

        // BillingClient delivers no purchase unless a test calls setPaying, so the flow ends with
        // code 1 and its canceled message, which the SDK shows as a toast.
        game.findViewById(R.id.tr_purchase).performClick();

        waitUntil("the report", () -> ShadowToast.getLatestToast() != null);
        assertEquals("errCode : 1  The user canceled the purchase", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playNowAccountIsAskedToUpdateItsProfile() {
        activity.Login();
        // Play-now logs in without the form. Once the account is saved, the game screen asks for
        // an email update, and confirming opens SingleActivity with DialogUpdateUsername.
        click(screen(LoginFragment.class).getDialog(), R.id.iv_play_now);
        waitUntil("the play-now login", () -> activity.GetAccountlocalData());
        GamePlayActivity game = start(GamePlayActivity.class, new Intent(activity, GamePlayActivity.class));

        shownDialog(game.getString(R.string.str_request_update_email)).findViewById(android.R.id.button1).performClick();

        start(SingleActivity.class, nextStarted(game, SingleActivity.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogUpdateUsername && dialog.isShowing());
    }

    private static <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() runs the full Robolectric lifecycle up to a visible, resumed activity; idle()
        // follows before the activity is returned.
        A started = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return started;
    }

    private static Intent nextStarted(Activity from, Class<? extends Activity> expected) {
        idle();
        // The next intent the activity started is taken from its shadow after idle(), and its
        // target class must be the expected one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static float guidePercent(Activity activity, int id) {
        // A guideline's position is the guidePercent of its ConstraintLayout params, a fraction of
        // the parent such as 0.08.
        return ((ConstraintLayout.LayoutParams) activity.findViewById(id).getLayoutParams()).guidePercent;
    }

    private static void tap(View view, long at) {
        // A down and an up at the same point 50 ms apart, starting at the given time: a tap, not a
        // drag.
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 300, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 300, 400, 0));
    }
}
