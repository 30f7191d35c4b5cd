/*
 * Tests the profile screen that EFSDK.showProfile opens and the screens reached from it: the
 * update-username dialog, the change-password form and the authorize-account form. Most tests
 * start from openProfile, which creates player_one, logs in through the form and returns the
 * profile's Dialog, so the request log begins with one "POST login". Each form is checked first
 * for client-side validation, with the log unchanged, then for the server's answer, shown as a
 * toast or as a field error. Only the play-now test logs in without openProfile.
 */
package com.fentalix.ldlorencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.talnora.efsdk.EFSDK;
import vn.talnora.efsdk.R;
import vn.talnora.efsdk.local.LocalDataManager;
import vn.talnora.efsdk.mvc.view.authorize_account.AuthorizeAccountFragment;
import vn.talnora.efsdk.mvc.view.dialog.DialogUpdateUsername;
import vn.talnora.efsdk.mvc.view.login.LoginFragment;
import vn.talnora.efsdk.mvc.view.password.update.UpdatePasswordFragment;
import vn.talnora.efsdk.mvc.view.profile.ProfileFragment;
import vn.talnora.efsdk.utils.Util;

/** EFSDK.showProfile, with its change-password and authorize-account screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    @Test
    public void profileShowsTheUserNameAndThePencilOpensTheUpdateDialog() {
        Dialog profile = openProfile();

        // The profile's account line shows the logged-in user name.
        assertEquals("player_one", ((TextView) profile.findViewById(R.id.tv_account)).getText().toString());
        click(profile, R.id.iv_update_username);
        // The pencil opens the same update-username dialog that ChangeSDK_Account() shows, found
        // as the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogUpdateUsername);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The play-now login gets a 1 ms token. The lifetime is then set back to one hour and the test
     * sleeps 5 ms, so the saved token has expired when the password change is sent.
     */
    @Test
    public void playNowAccountChangesItsPasswordAfterARefreshAndBecomesNormal() throws InterruptedException {
        server.setTokenLifetimeMillis(1);
        activity.Login();
        click(screen(LoginFragment.class).getDialog(), R.id.iv_play_now);
        waitUntil("the play-now login", () -> activity.GetAccountlocalData());
        server.setTokenLifetimeMillis(3_600_000);
        Thread.sleep(5);
        // The play-now user name comes from the device, so it is read from the saved account for
        // the server lookup below.
        String userName = LocalDataManager.INSTANCE.getAccountFromList().getUserName();

        EFSDK.showProfile(activity);
        click(((DialogFragment) screen(ProfileFragment.class)).getDialog(), R.id.tr_change_password);
        Dialog form = screen(UpdatePasswordFragment.class).getDialog();
        type(form, R.id.edt_email, "mine@example.com");
        type(form, R.id.edt_password, "secret7");
        type(form, R.id.edt_repeat_password, "secret7");
        click(form, R.id.tv_update_password);

        waitUntil("the server's message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Cập nhật mật khẩu thành công", ShadowToast.getTextOfLatestToast());
        // After the change the form closes back onto the profile, which is still showing.
        assertNotNull(screen(ProfileFragment.class));
        assertEquals("secret7", server.account(userName).password);
        // Setting a password turns the account into a normal one both on the server and in the
        // saved local account.
        assertEquals(0, LocalDataManager.INSTANCE.getAccountFromList().getIsPlayNow());
        // The expired token costs exactly one refresh before the password change goes through.
        assertEquals(1, Collections.frequency(server.requests(), "POST refresh"));
    }

    @Test
    public void changePasswordShowsValidationAndServerErrorsOnTheirFields() {
        server.createAccount("other_one", "secret2", "used@example.com", 0);
        Dialog profile = openProfile();
        click(profile, R.id.tr_change_password);
        Dialog form = screen(UpdatePasswordFragment.class).getDialog();
        type(form, R.id.edt_email, "used@example.com");
        type(form, R.id.edt_password, "secret7");
        type(form, R.id.edt_repeat_password, "secret8");
        click(form, R.id.tv_update_password);
        // The repeat password differs, so the form stops on the device and the log still holds
        // only the login.
        assertEquals(Util.MessageValidate.RepeatPassword.getMessage(), error(form, R.id.msg_error_repeat_password));
        assertEquals(Collections.singletonList("POST login"), server.requests());

        // With the passwords now matching, only the email remains at fault; it belongs to
        // other_one, so the server refuses it and its error goes to the email field.
        type(form, R.id.edt_repeat_password, "secret7");
        click(form, R.id.tv_update_password);
        waitUntil("the server's field error", () -> error(form, R.id.msg_error_email) != null);
        assertEquals("Email đã được sử dụng", error(form, R.id.msg_error_email));
        // The refused change leaves player_one's password as it was.
        assertEquals("secret1", server.account("player_one").password);
    }

    @Test
    public void authorizeAccountSendsTheIdentityAndReturnsToTheProfile() {
        // The identity number and full name are stored on the server, a toast reports success, and
        // the form returns to the profile.
        click(openProfile(), R.id.tr_authorize_account);
        Dialog form = screen(AuthorizeAccountFragment.class).getDialog();
        type(form, R.id.edt_identify, "012345678901");
        type(form, R.id.edt_full_name, "Nguyễn Văn An");
        click(form, R.id.tv_authorize);

        waitUntil("the server's message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Xác thực tài khoản thành công", ShadowToast.getTextOfLatestToast());
        assertEquals("012345678901", server.account("player_one").identity);
        assertEquals("Nguyễn Văn An", server.account("player_one").fullName);
        assertNotNull(screen(ProfileFragment.class));
    }

    @Test
    public void authorizeAccountShowsValidationAndTheServersIdentityError() {
        click(openProfile(), R.id.tr_authorize_account);
        Dialog form = screen(AuthorizeAccountFragment.class).getDialog();
        // "12ab" fails the digits-only rule and the empty full name fails Blank, both before any
        // request.
        type(form, R.id.edt_identify, "12ab");
        click(form, R.id.tv_authorize);
        assertEquals(Util.MessageValidate.OnlyNumber.getMessage(), error(form, R.id.msg_error_identify));
        assertEquals(Util.MessageValidate.Blank.getMessage(), error(form, R.id.msg_error_full_name));
        assertEquals(Collections.singletonList("POST login"), server.requests());

        // "12345" passes the digits-only check, so it reaches the server, which checks the length.
        type(form, R.id.edt_identify, "12345");
        type(form, R.id.edt_full_name, "Nguyễn Văn An");
        click(form, R.id.tv_authorize);
        // The digits-only error is still visible from the first click, so the wait looks for a
        // different text on the same line.
        waitUntil("the server's identity error", () -> error(form, R.id.msg_error_identify) != null
                && !error(form, R.id.msg_error_identify).equals(Util.MessageValidate.OnlyNumber.getMessage()));
        assertEquals("Số CMND/CCCD phải gồm 9 hoặc 12 chữ số", error(form, R.id.msg_error_identify));
    }

    private Dialog openProfile() {
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        logIn("player_one", "secret1");
        EFSDK.showProfile(activity);
        return ((DialogFragment) screen(ProfileFragment.class)).getDialog();
    }
}
