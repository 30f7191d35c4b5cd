package com.fentalix.ldlorencia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.AuthServer;
import vn.talnora.efsdk.EFSDK;
import vn.talnora.efsdk.R;
import vn.talnora.efsdk.iap.InAppPurchaseManager;
import vn.talnora.efsdk.local.LocalData;
import vn.talnora.efsdk.local.LocalDataManager;
import vn.talnora.efsdk.mvc.view.login.LoginFragment;

/**
 * Starts the app as Android does (MainApplication from the manifest, then MainActivity) against the
 * server stand-in, and drives its screens as a user would.
 */
public abstract class AppTestBase {
    protected AuthServer server;
    protected MainActivity activity;

    @Before
    public void startApp() {
        server = StartExample.prepareHost();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The SDK keeps its state in process-wide singletons, which outlive each test's app. */
    @After
    public void stopApp() {
        LocalData.Account account = LocalDataManager.INSTANCE.getAccountFromList();
        if (account != null) {
            LocalDataManager.INSTANCE.removeAccount(account.getUserName());
        }
        LocalDataManager.INSTANCE.removeCredential();
        UnityPlayer.clearSentMessages();
        BillingClient.setPaying(null);
        server.stop();
        forget(InAppPurchaseManager.class, "sInstance");
        forget(EFSDK.class, "SharedInstance");
    }

    /**
     * Each test is a new launch of the app, which on a device is a new process with new SDK
     * singletons; Robolectric keeps the JVM's statics, so they are dropped here.
     */
    private static void forget(Class<?> owner, String singleton) {
        try {
            Field instance = owner.getDeclaredField(singleton);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through MainActivity's Login() and the login form, as a player would. */
    protected LocalData.Account logIn(String userName, String password) {
        activity.Login();
        Dialog form = screen(LoginFragment.class).getDialog();
        type(form, R.id.edt_user_name, userName);
        type(form, R.id.edt_password, password);
        click(form, R.id.tv_login);
        waitUntil("the login", () -> !unityMessages("SDK_CallBack_LoginSuc").isEmpty());
        return LocalDataManager.INSTANCE.getAccountFromList();
    }

    /** Logs in with a token that has expired by the time the test goes on. */
    protected void logInWithAnExpiredToken(String userName, String password) throws InterruptedException {
        server.setTokenLifetimeMillis(1);
        logIn(userName, password);
        server.setTokenLifetimeMillis(3_600_000);
        Thread.sleep(5);
    }

    /** Runs the main looper until the condition holds, giving the HTTP round trips time to end. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The shown SDK screen of this class, or null. */
    protected <F extends DialogFragment> F screen(Class<F> type) {
        return screenIn(activity, type);
    }

    protected static <F extends DialogFragment> F screenIn(Activity shownIn, Class<F> type) {
        idle();
        for (android.app.Fragment fragment : shownIn.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && type.cast(fragment).getDialog() != null
                    && type.cast(fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** The text of a field's error line, or null when it is hidden. */
    protected static String error(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The alert dialogs now showing, each with its message. */
    private static Map<Dialog, String> shownAlerts() {
        idle();
        Map<Dialog, String> alerts = new LinkedHashMap<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null) {
                alerts.put(dialog, message.getText().toString());
            }
        }
        return alerts;
    }

    protected static List<String> shownMessages() {
        return new ArrayList<>(shownAlerts().values());
    }

    /** The showing alert dialog with this message; fails when there is none. */
    protected static Dialog shownDialog(String message) {
        Map<Dialog, String> alerts = shownAlerts();
        for (Map.Entry<Dialog, String> alert : alerts.entrySet()) {
            if (alert.getValue().equals(message)) {
                return alert.getKey();
            }
        }
        fail("no dialog says " + message + "; shown: " + alerts.values());
        return null;
    }

    protected static List<String> unityMessages(String method) {
        List<String> texts = new ArrayList<>();
        for (UnityPlayer.Message message : UnityPlayer.sentMessages()) {
            if (message.gameObject.equals("AppStart") && message.method.equals(method)) {
                texts.add(message.text);
            }
        }
        return texts;
    }
}
