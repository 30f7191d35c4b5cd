/*
 * Drives the register form, reached from the login dialog, and checks either the form's own state
 * or what the test server recorded. fill gives every field a valid value, so each test breaks only
 * the fields it edits afterwards. The server's account and request lists then show whether a
 * registration arrived.
 */
package com.fentalix.ldlorencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vn.talnora.efsdk.R;
import vn.talnora.efsdk.mvc.view.dialog.DialogPrivacy;
import vn.talnora.efsdk.mvc.view.login.LoginFragment;
import vn.talnora.efsdk.mvc.view.register.RegisterFragment;
import vn.talnora.efsdk.utils.Util;

/** The register screen, opened from the login form. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestBase {

    @Test
    public void registeringCreatesTheAccountAndReturnsToLogin() {
        Dialog form = openRegisterForm();
        fill(form, "new_player");
        // Register stays disabled until the privacy box is ticked, so every test that submits
        // ticks it first.
        click(form, R.id.iv_toggle_checkbox);
        click(form, R.id.tv_complete_register);

        waitUntil("the success dialog", () -> shownMessages().contains(activity.getString(R.string.str_message_register_success)));
        assertEquals("new@example.com", server.account("new_player").email);
        // button1 is the dialog's positive button; pressing it is what returns to the login
        // screen.
        shownDialog(activity.getString(R.string.str_message_register_success))
                .findViewById(android.R.id.button1).performClick();
        assertNotNull(screen(LoginFragment.class));
        // Logging in with the password that fill typed must give the id the server stored for the
        // new account.
        assertEquals(server.account("new_player").id, logIn("new_player", "secret1").getUserId());
    }

    @Test
    public void takenUserNameGetsTheServersErrorOnItsField() {
        // The name is taken beforehand with another email, so the later email check shows the
        // existing account was not overwritten.
        server.createAccount("new_player", "other1", "other@example.com", 0);
        Dialog form = openRegisterForm();
        fill(form, "new_player");
        click(form, R.id.iv_toggle_checkbox);
        click(form, R.id.tv_complete_register);

        waitUntil("the field error", () -> error(form, R.id.msg_error_user_name) != null);
        assertEquals("Tên tài khoản đã tồn tại", error(form, R.id.msg_error_user_name));
        assertEquals("other@example.com", server.account("new_player").email);
    }

    @Test
    public void invalidFieldsAreMarkedAndNothingIsSent() {
        Dialog form = openRegisterForm();
        fill(form, "new_player");
        // After fill, only the email (no @) and the repeat password (secret2 against secret1) are
        // invalid; the user name stays valid.
        type(form, R.id.edt_email, "not-an-email");
        type(form, R.id.edt_repeat_password, "secret2");
        click(form, R.id.iv_toggle_checkbox);
        click(form, R.id.tv_complete_register);

        // Checked right after the click with no waitUntil: validation is expected to run on the
        // click itself, and the empty request list shows nothing was sent.
        assertEquals(Util.MessageValidate.Email.getMessage(), error(form, R.id.msg_error_email));
        assertEquals(Util.MessageValidate.RepeatPassword.getMessage(), error(form, R.id.msg_error_repeat_password));
        assertNull(error(form, R.id.msg_error_user_name));
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void registerIsEnabledOnlyWhilePrivacyIsAccepted() {
        Dialog form = openRegisterForm();
        assertFalse(form.findViewById(R.id.tv_complete_register).isEnabled());
        click(form, R.id.iv_toggle_checkbox);
        assertTrue(form.findViewById(R.id.tv_complete_register).isEnabled());
        click(form, R.id.iv_toggle_checkbox);
        assertFalse(form.findViewById(R.id.tv_complete_register).isEnabled());
    }

    @Test
    public void privacyLineOpensThePrivacyPage() {
        click(openRegisterForm(), R.id.tv_privacy);

        // The privacy page is the latest dialog shown; it must be a DialogPrivacy that is still on
        // screen.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof DialogPrivacy && privacy.isShowing());
        WebView page = privacy.findViewById(R.id.wv_privacy);
        assertEquals("https://game.example/policy", shadowOf(page).getLastLoadedUrl());
    }

    private Dialog openRegisterForm() {
        // Login shows the login dialog; tapping register-now replaces it with RegisterFragment,
        // whose dialog holds the fields.
        activity.Login();
        click(screen(LoginFragment.class).getDialog(), R.id.tv_register_now);
        return screen(RegisterFragment.class).getDialog();
    }

    private static void fill(Dialog form, String userName) {
        type(form, R.id.edt_first_name, "Lan");
        type(form, R.id.edt_last_name, "Nguyen");
        type(form, R.id.edt_user_name, userName);
        type(form, R.id.edt_email, "new@example.com");
        type(form, R.id.edt_phone_number, "0912345678");
        type(form, R.id.edt_password, "secret1");
        type(form, R.id.edt_repeat_password, "secret1");
    }
}
