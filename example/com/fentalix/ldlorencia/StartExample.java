package com.fentalix.ldlorencia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import standin.AuthServer;
import standin.FakeAndroidKeyStore;

/**
 * The README's start example. It plays only the part of the game's Unity scripts (Unity itself is not
 * rebuilt): Robolectric starts the app from its manifest (MainApplication, then MainActivity), and the
 * example calls MainActivity's methods as the scripts would and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * What the host gives the app before it starts: the device's AndroidKeyStore (a stand-in), the
     * SDK's server (a stand-in on loopback, which points the base-URL setting at itself), and Android's
     * main-thread delivery of Retrofit callbacks, which Retrofit only chooses on Android's VM.
     */
    public static AuthServer prepareHost() {
        FakeAndroidKeyStore.install();
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vmName);
        return AuthServer.start();
    }

    @Test
    public void start() {
        AuthServer server = prepareHost();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            print("GetAppVersion() -> " + activity.GetAppVersion());
            print("GetAppVersionName() -> " + activity.GetAppVersionName());
            print("GetAccountlocalData() -> " + activity.GetAccountlocalData());
            activity.Login();
            shadowOf(getMainLooper()).idle();
            boolean loginForm = activity.getFragmentManager().findFragmentByTag("LoginFragment") != null;
            print("Login() -> " + (loginForm ? "the login form opened" : "no login form"));
            for (UnityPlayer.Message message : UnityPlayer.sentMessages()) {
                print("UnitySendMessage " + message);
            }
        } finally {
            server.stop();
        }
    }

    private static void print(String line) {
        System.out.println("[start] " + line);
    }
}
