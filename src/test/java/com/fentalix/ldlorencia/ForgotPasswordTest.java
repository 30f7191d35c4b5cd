/*
 * Tests the forgot-password screen reached from the login form's link. A known email gets the
 * server's answer as a toast, and the back button returns to the login form. An unknown email gets
 * the server's error on the email field. A malformed email is stopped before any request is made.
 */
package com.fentalix.ldlorencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vn.talnora.efsdk.R;
import vn.talnora.efsdk.mvc.view.login.LoginFragment;
import vn.talnora.efsdk.mvc.view.password.forgot.ForgotPasswordFragment;
import vn.talnora.efsdk.utils.Util;

/** The forgot-password screen, opened from the login form. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends AppTestBase {

    @Test
    public void knownEmailShowsTheServersMessageAndBackReturnsToLogin() {
        server.createAccount("player_one", "secret1", "one@example.com", 0);
        Dialog form = openForgotPasswordForm();
        type(form, R.id.edt_email, "one@example.com");
        click(form, R.id.tv_get_password);

        waitUntil("the server's message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Vui lòng kiểm tra email để đặt lại mật khẩu", ShadowToast.getTextOfLatestToast());
        // Back closes the forgot-password form, and screen() then finds the login form showing
        // again.
        click(form, R.id.iv_back);
        assertNotNull(screen(LoginFragment.class));
    }

    @Test
    public void unknownEmailGetsTheErrorOnItsField() {
        Dialog form = openForgotPasswordForm();
        type(form, R.id.edt_email, "nobody@example.com");
        click(form, R.id.tv_get_password);

        // The server's error arrives after a round trip, so the test waits for the email error
        // line to become visible; error() returns null while it is hidden.
        waitUntil("the field error", () -> error(form, R.id.msg_error_email) != null);
        assertEquals("Email không tồn tại trong hệ thống", error(form, R.id.msg_error_email));
    }

    @Test
    public void invalidEmailIsNotSent() {
        Dialog form = openForgotPasswordForm();
        type(form, R.id.edt_email, "nobody");
        click(form, R.id.tv_get_password);

        // No wait is needed: validation runs inside the click, and an empty request log proves
        // nothing was sent.
        assertEquals(Util.MessageValidate.Email.getMessage(), error(form, R.id.msg_error_email));
        assertTrue(server.requests().isEmpty());
    }

    private Dialog openForgotPasswordForm() {
        activity.Login();
        // The forgot-password form is only reachable from the shown login form.
        click(screen(LoginFragment.class).getDialog(), R.id.tv_forgot_password);
        return screen(ForgotPasswordFragment.class).getDialog();
    }
}
