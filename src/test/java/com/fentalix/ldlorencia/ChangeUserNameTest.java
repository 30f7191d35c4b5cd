/*
 * Tests renaming the logged-in account through MainActivity's ChangeSDK_Account(), which shows the
 * update-username dialog. Each test logs in first, through the form, Play Now or with a token that
 * expires. It then fills the dialog, clicks its update button, and checks the server's accounts,
 * its request log, the locally saved account and the messages sent to Unity. A rename that goes
 * through is seen by the SDK_CallBack_ChangeUserName message. A refusal is seen by the latest
 * toast while the dialog stays open. openDialog is only called after a login here.
 */
package com.fentalix.ldlorencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.talnora.efsdk.R;
import vn.talnora.efsdk.local.LocalData;
import vn.talnora.efsdk.local.LocalDataManager;
import vn.talnora.efsdk.mvc.view.dialog.DialogUpdateUsername;
import vn.talnora.efsdk.mvc.view.login.LoginFragment;
import vn.talnora.efsdk.utils.Util;

/** ChangeSDK_Account() and the update-username dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChangeUserNameTest extends AppTestBase {

    /**
     * The account is created with 0 as its last argument, the play-now flag asserted below, so the
     * dialog asks only for the new name.
     */
    @Test
    public void normalAccountIsRenamedOnTheServerAndLocally() {
        int userId = server.createAccount("player_one", "secret1", "one@example.com", 0).id;
        logIn("player_one", "secret1");

        Dialog dialog = openDialog();
        type(dialog, R.id.edt_user_name, "renamed_one");
        click(dialog, R.id.tv_update_username);

        // The rename ends after an HTTP round trip, so the test waits for the Unity callback;
        // waitUntil keeps idling the main looper until it arrives.
        waitUntil("the new name", () -> !unityMessages("SDK_CallBack_ChangeUserName").isEmpty());
        assertEquals(Collections.singletonList("renamed_one"), unityMessages("SDK_CallBack_ChangeUserName"));
        // The same id under the new name shows that the server renamed the existing account, not
        // that it made a second one.
        assertEquals(userId, server.account("renamed_one").id);
        LocalData.Account account = LocalDataManager.INSTANCE.getAccountFromList();
        assertEquals("renamed_one", account.getUserName());
        assertEquals(0, account.getIsPlayNow());
        // On success the dialog closes itself, unlike the refusals below, where it stays open.
        assertFalse(dialog.isShowing());
    }

    /**
     * The second account already holds the wanted name, so the server refuses it and its message
     * is shown as the toast text unchanged.
     */
    @Test
    public void takenNameShowsTheServersMessageAndKeepsTheDialog() {
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        server.createAccount("taken_name", "secret2", "two@example.com", 0);
        logIn("player_one", "secret1");

        Dialog dialog = openDialog();
        type(dialog, R.id.edt_user_name, "taken_name");
        click(dialog, R.id.tv_update_username);

        // The test waits on the toast, not on the Unity callback, because a refusal sends no
        // callback, as the last assertion checks.
        waitUntil("the server's message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Tên tài khoản đã tồn tại", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The saved local account keeps its old name when the server refuses.
        assertEquals("player_one", LocalDataManager.INSTANCE.getAccountFromList().getUserName());
        assertTrue(unityMessages("SDK_CallBack_ChangeUserName").isEmpty());
    }

    /**
     * A Play Now account has no email or password, so the dialog requires them alongside the new
     * name before anything is sent.
     */
    @Test
    public void playNowAccountMustGiveEmailAndPasswordThenLogsInWithThem() {
        activity.Login();
        click(screen(LoginFragment.class).getDialog(), R.id.iv_play_now);
        // GetAccountlocalData() turns true once the play-now account is saved, which is the signal
        // this login is waited on.
        waitUntil("the play-now login", () -> activity.GetAccountlocalData());
        // The request count is taken here so that the check after the first click proves the blank
        // fields stopped the request on the device.
        int requestsBefore = server.requests().size();

        Dialog dialog = openDialog();
        type(dialog, R.id.edt_user_name, "named_player");
        click(dialog, R.id.tv_update_username);
        // All three new fields were left empty, so each gets the Blank message from client-side
        // validation.
        assertEquals(Util.MessageValidate.Blank.getMessage(), error(dialog, R.id.msg_error_email));
        assertEquals(Util.MessageValidate.Blank.getMessage(), error(dialog, R.id.msg_error_password));
        assertEquals(Util.MessageValidate.Blank.getMessage(), error(dialog, R.id.msg_error_confirm_password));
        assertEquals(requestsBefore, server.requests().size());

        type(dialog, R.id.edt_email, "named@example.com");
        type(dialog, R.id.edt_password, "secret9");
        type(dialog, R.id.edt_confirm_password, "secret9");
        click(dialog, R.id.tv_update_username);
        waitUntil("the new name", () -> !unityMessages("SDK_CallBack_ChangeUserName").isEmpty());
        // After the rename the server holds the account as a normal one (play-now flag 0) with the
        // given email.
        assertEquals(0, server.account("named_player").isPlayNow);
        assertEquals("named@example.com", server.account("named_player").email);

        // Old Unity messages are dropped so the wait below sees only the callback of the next
        // login.
        UnityPlayer.clearSentMessages();
        // With an account already saved, Login() logs in without the form; the saved credential
        // must be the new password for this to reach LoginSuc.
        activity.Login();
        waitUntil("the silent login", () -> !unityMessages("SDK_CallBack_LoginSuc").isEmpty());
        assertNotNull(server.account("named_player"));
        assertEquals("secret9", LocalDataManager.INSTANCE.loadCredential());
    }

    /**
     * logInWithAnExpiredToken gives the token a 1 ms lifetime and then sleeps 5 ms, so the first
     * update-username call is refused for an expired token.
     */
    @Test
    public void expiredTokenIsRefreshedOnceAndTheRequestRetried() throws InterruptedException {
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        logInWithAnExpiredToken("player_one", "secret1");

        Dialog dialog = openDialog();
        type(dialog, R.id.edt_user_name, "renamed_one");
        click(dialog, R.id.tv_update_username);

        waitUntil("the new name", () -> !unityMessages("SDK_CallBack_ChangeUserName").isEmpty());
        // Expected trace: the login, the refused update-username, one refresh, then exactly one
        // retry of update-username that succeeds.
        assertEquals(Arrays.asList("POST login", "POST update-username", "POST refresh", "POST update-username"),
                server.requests());
        assertNotNull(server.account("renamed_one"));
    }

    /**
     * Overwriting the saved JWT with a value the server does not know makes both the update and
     * the refresh fail, so no retry follows.
     */
    @Test
    public void refusedSessionRefreshShowsTheServersMessage() {
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        logIn("player_one", "secret1");
        LocalDataManager.INSTANCE.updateJwt("a_session_the_server_has_ended");

        Dialog dialog = openDialog();
        type(dialog, R.id.edt_user_name, "renamed_one");
        click(dialog, R.id.tv_update_username);

        waitUntil("the server's message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Phiên đăng nhập không hợp lệ", ShadowToast.getTextOfLatestToast());
        // The log stops at the refresh: after a refused refresh the request is not sent again.
        assertEquals(Arrays.asList("POST login", "POST update-username", "POST refresh"), server.requests());
        assertTrue(dialog.isShowing());
    }

    /**
     * The update-username dialog is a Dialog, not a DialogFragment, so it is found as the latest
     * shown dialog instead of through screen(); idle() first lets it be shown.
     */
    private Dialog openDialog() {
        activity.ChangeSDK_Account();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogUpdateUsername && dialog.isShowing());
        return dialog;
    }
}
