/*
 * Tests the ways MainActivity's Login() ends with a saved account: the form with user name and
 * password, a silent login when an account is already saved, and Play Now, which registers the
 * device as an account. Success is seen through the SDK_CallBack_LoginSuc Unity message, whose
 * text is the user id and JWT joined by a comma, and through LocalDataManager's saved account and
 * credential. Failures are seen through an alert, field errors or the form reappearing.
 * server.requests() lists each call as method and path, which lets tests count logins or prove
 * nothing was sent.
 */
package com.fentalix.ldlorencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.talnora.efsdk.R;
import vn.talnora.efsdk.local.LocalData;
import vn.talnora.efsdk.local.LocalDataManager;
import vn.talnora.efsdk.mvc.view.login.LoginFragment;
import vn.talnora.efsdk.utils.DeviceUuidFactory;
import vn.talnora.efsdk.utils.Util;

/** The login form, the silent login with a saved account, and Play Now. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void loginFormStoresTheAccountAndTellsUnity() {
        int userId = server.createAccount("player_one", "secret1", "one@example.com", 0).id;

        LocalData.Account account = logIn("player_one", "secret1");

        assertEquals(userId, account.getUserId());
        assertTrue(account.getJwt().startsWith("Bearer "));
        // The Unity message joins id and token with a comma, e.g. id 7 and "Bearer abc" give
        // "7,Bearer abc".
        assertEquals(Collections.singletonList(userId + "," + account.getJwt()), unityMessages("SDK_CallBack_LoginSuc"));
        // The password is kept as the credential that later silent logins send.
        assertEquals("secret1", LocalDataManager.INSTANCE.loadCredential());
        assertNull(screen(LoginFragment.class));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        activity.Login();
        Dialog form = screen(LoginFragment.class).getDialog();
        type(form, R.id.edt_user_name, "player_one");
        type(form, R.id.edt_password, "secret2");
        click(form, R.id.tv_login);

        // This refusal is shown in an alert dialog, not a toast, so the shown alert messages are
        // polled until they hold the server's text.
        waitUntil("the server's message", () -> shownMessages().contains("Sai tên tài khoản hoặc mật khẩu"));
        assertTrue(unityMessages("SDK_CallBack_LoginSuc").isEmpty());
        // A refused login saves no account.
        assertNull(LocalDataManager.INSTANCE.getAccountFromList());
    }

    @Test
    public void emptyFieldsShowFieldErrorsAndSendNothing() {
        activity.Login();
        Dialog form = screen(LoginFragment.class).getDialog();
        click(form, R.id.tv_login);

        assertEquals(Util.MessageValidate.Blank.getMessage(), error(form, R.id.msg_error_user_name));
        assertEquals(Util.MessageValidate.Blank.getMessage(), error(form, R.id.msg_error_password));
        // Empty fields are caught on the device, so the server log stays empty.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void savedAccountLogsInSilently() {
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        LocalData.Account before = logIn("player_one", "secret1");
        UnityPlayer.clearSentMessages();

        // The second Login() finds the saved account and posts login again with the stored
        // credential instead of showing the form; hence two "POST login" in the log and a new JWT.
        activity.Login();

        waitUntil("the silent login", () -> !unityMessages("SDK_CallBack_LoginSuc").isEmpty());
        String freshJwt = LocalDataManager.INSTANCE.getAccountFromList().getJwt();
        assertNotEquals(before.getJwt(), freshJwt);
        assertEquals(Collections.singletonList(before.getUserId() + "," + freshJwt), unityMessages("SDK_CallBack_LoginSuc"));
        assertNull(screen(LoginFragment.class));
        assertEquals(2, Collections.frequency(server.requests(), "POST login"));
    }

    @Test
    public void refusedSilentLoginFallsBackToTheForm() {
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        logIn("player_one", "secret1");
        UnityPlayer.clearSentMessages();
        // Replacing the saved credential makes the server refuse the silent login, after which the
        // form is shown and Unity gets no success message.
        LocalDataManager.INSTANCE.saveCredential("changed elsewhere");

        activity.Login();

        waitUntil("the login form", () -> screen(LoginFragment.class) != null);
        assertTrue(unityMessages("SDK_CallBack_LoginSuc").isEmpty());
    }

    @Test
    public void playNowRegistersTheDeviceAccountAndLogsIn() {
        // The play-now user name checked below is the device UUID with dashes removed and
        // lower-cased.
        String deviceName = deviceUserName();
        activity.Login();
        click(screen(LoginFragment.class).getDialog(), R.id.iv_play_now);

        waitUntil("the play-now login", () -> !unityMessages("SDK_CallBack_LoginSuc").isEmpty());
        // The server holds the new account as play-now (flag 1), and its id is the one saved on
        // the device; such an account can then be renamed.
        assertEquals(1, server.account(deviceName).isPlayNow);
        assertEquals(server.account(deviceName).id, LocalDataManager.INSTANCE.getAccountFromList().getUserId());
        assertTrue(activity.CanChangeSDK_Account());
    }

    @Test
    public void playNowOnAnAlreadyRegisteredDeviceStillLogsIn() {
        // The device account already exists, yet register is still posted first, and login
        // follows; the log holds exactly these two calls.
        server.createAccount(deviceUserName(), null, null, 1);
        activity.Login();
        click(screen(LoginFragment.class).getDialog(), R.id.iv_play_now);

        waitUntil("the play-now login", () -> !unityMessages("SDK_CallBack_LoginSuc").isEmpty());
        assertEquals(Arrays.asList("POST register", "POST login"), server.requests());
        assertNotNull(LocalDataManager.INSTANCE.getAccountFromList());
    }

    private String deviceUserName() {
        return new DeviceUuidFactory(activity).getDeviceUuid().toString().replace("-", "").toLowerCase(Locale.ROOT);
    }
}
