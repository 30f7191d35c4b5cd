/*
 * Exposes the SDK's public entry points through a singleton, created on first use, that holds
 * shared state: context, ids, listeners, analytics handles and the current login form. configure
 * has to run first, because it stores the context, app id, Firebase handle and device id that
 * login, logout and event logging read later. sdkOnCreate separately builds the billing container
 * that purchase and queryPurchase need. The saved-account login either posts stored credentials to
 * the auth service or falls back to a non-cancelable login form, and reports success through
 * LoginSuccessListener; logout and the logEvent helpers forward to Firebase and AppsFlyer.
 */
package vn.talnora.efsdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.appsflyer.AppsFlyerLib
import com.facebook.appevents.AppEventsLogger
import com.fingerprintjs.android.fingerprint.Configuration
import com.fingerprintjs.android.fingerprint.FingerprinterFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import com.scottyab.rootbeer.RootBeer

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.talnora.efsdk.iap.IAPRepository
import vn.talnora.efsdk.iap.InAppPurchaseManager
import vn.talnora.efsdk.local.LocalData
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.activities.AuthActivity
import vn.talnora.efsdk.mvc.model.request.LoginRequest
import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.mvc.view.dialog.DialogUpdateUsername
import vn.talnora.efsdk.mvc.view.login.ILoginFragment
import vn.talnora.efsdk.mvc.view.login.LoginFragment
import vn.talnora.efsdk.mvc.view.profile.ProfileFragment
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.AuthService
import vn.talnora.efsdk.utils.Util

/**
 * The constructor is private, so the only instance is the one shared() creates and keeps in
 * SharedInstance.
 */
class EFSDK private constructor() {
    var userData: String? = null
    var updateProfileListener: UpdateProfileListener? = null
    /**
     * player_id and server_id are overwritten on each purchase call and stay set afterwards.
     */
    var player_id: Int?  = null
    var server_id: Int? = null
    /**
     * This is null until sdkOnCreate runs, and purchase and queryPurchase reach billing only
     * through it, so before then they do nothing.
     */
    var appContainer: AppContainer? = null
    var appId: Int? = null

    var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Bundles the billing manager with the repository built on it, so both use the one
     * InAppPurchaseManager instance obtained for the application.
     */
    inner class AppContainer(val application: Application) {
        /**
         * Setup Repository
         */
        val inAppPurchaseManager = InAppPurchaseManager.getInstance(application)
        val iapRepository = IAPRepository(inAppPurchaseManager)
    }

    fun sdkOnCreate(application: Application) {
        // Each call replaces the container, building a fresh repository around the manager
        // instance.
        appContainer = AppContainer(application)
    }

    var logger: AppEventsLogger? = null
    var loginSuccessListener: LoginSuccessListener? = null
    /**
     * Holds the last login form shown, so that hideLoginForm can dismiss it from outside the login
     * flow.
     */
    var mLoginForm: LoginFragment? = null

    companion object {
        lateinit var SharedInstance: EFSDK

        @JvmStatic
        fun shared(): EFSDK {
            // Creates the instance on the first call and returns that same object on every later
            // call.
            if (!::SharedInstance.isInitialized) {
                SharedInstance = EFSDK()
            }
            return SharedInstance
        }

        /**
         * Initializes analytics, device id and attribution SDKs.
         */
        @JvmStatic
        fun configure(
            appId: Int,
            packageName: String,
            context: Context,
            listener: EFSDKInterface?,
            efPackage: String?
        ) {
            // Other entry points read these fields later, for example currentContext in logout and
            // in the RootBeer check, so configure must run before them.
            shared().currentContext = context
            shared().appId = appId
            shared().package_name = packageName
            shared().listener = listener

            shared().mFirebaseAnalytics = Firebase.analytics
            shared().efPackageName = efPackage

            // The device id arrives through a callback rather than as a return value, so
            // device_uid stays null until that callback runs, and a login request built before
            // then carries null.
            FingerprinterFactory.getInstance(
                context,
                Configuration(
                    version = 4
                )
            ).getDeviceId { result ->
                run {
                    shared().device_uid = result.deviceId
                }
            }

            // The Facebook logger is kept on the singleton and logs one event at once to mark
            // configuration.
            shared().logger = AppEventsLogger.newLogger(context)
            shared().logger?.logEvent("sdk configured")

            // AppsFlyer is initialized and then started with the same context, and debug logging
            // is switched off after start.
            AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, context)
            AppsFlyerLib.getInstance().start(context)
            AppsFlyerLib.getInstance().setDebugLog(false)
            Log.i("ADNXSDK", "SDK Configured")
        }

        @JvmStatic
        fun setListener1(listener: EFSDKInterface?) {
            // Replaces whatever listener configure stored.
            shared().listener = listener
        }

        @JvmStatic
        fun isEligibleForUpdateUsername(): Boolean {
            // Delegates to LocalDataManager.accountIsPlayNow, so the answer depends only on the
            // locally saved account.
            return LocalDataManager.accountIsPlayNow()
        }

        @JvmStatic
        fun setGameServer(gameServer: String) {
            // This is a null-checked call, so the property is silently not set before configure
            // assigns mFirebaseAnalytics.
            shared().mFirebaseAnalytics?.setUserProperty("game_server", gameServer)
        }

        @JvmStatic
        fun showLogin(currentActivity: AppCompatActivity) {
            // The calling activity is finished after AuthActivity starts, so it is not left on the
            // back stack under the auth screen.
            val intent = Intent(currentActivity, AuthActivity::class.java)
            currentActivity.startActivity(intent)
            currentActivity.finish()
        }

        @JvmStatic
        fun showLogin(currentActivity: Activity, listener: LoginSuccessListener?) {
            // Applies the dialog theme to the caller before any Loading view or fragment is shown
            // on it.
            currentActivity.setTheme(R.style.dialog_theme)
            // Because it is lazy, the Loading view is created only on the saved-account path,
            // where loading.add first touches it.
            val loading by lazy {
                Loading<ILoginFragment.LoadItem>(currentActivity, ILoginFragment.LoadItem.LOGIN.title, ILoginFragment.LoadItem.LOGIN.msg)
            }
            // The listener is stored on the singleton, so the response callback reads whichever
            // listener is current when the response arrives.
            shared().loginSuccessListener = listener
            /**
             * If a saved account exists, try to log in with it;
             * otherwise show the login form.
             */
            val account = LocalDataManager.getAccountFromList()
            // With no saved account, the form is shown at once and no request is made.
            if (account != null) {
                val userName = account.userName
                // The password comes from the separately stored credential, while the username and
                // play-now flag come from the saved account.
                val password = LocalDataManager.loadCredential()
                val is_play_now = account.getIsPlayNow()
                loading.add(ILoginFragment.LoadItem.LOGIN)
                Network.invoke(ApiUtil.Endpoint.AUTH.baseUrl, null).create(
                    AuthService::class.java
                ).login(LoginRequest(username = userName, password = password, is_play_now = is_play_now, shared().device_uid)).enqueue(object : Callback<LoginResponse> {
                        // Any transport failure removes the spinner and falls back to the login
                        // form, just as a rejected response does.
                        override fun onFailure(call: Call<LoginResponse>, t: Throwable?) {
                            loading.remove(ILoginFragment.LoadItem.LOGIN)
                            val loginFragment = LoginFragment.newInstance()
                            // setCancelable(false) stops back presses and outside taps from
                            // dismissing the form, so login has to finish through it.
                            loginFragment.setCancelable(false)
                            shared().mLoginForm = loginFragment
                            loginFragment.show(
                                currentActivity.fragmentManager,
                                "LoginFragment"
                            )
                        }

                        override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                            // isSuccessful covers codes 200 to 299, so the extra check narrows
                            // success to exactly 200; a 201 or a 204, for example, goes to the
                            // login-form branch.
                            if (response.isSuccessful && response.code() == 200) {
                                val body: LoginResponse = try {
                                    // A 200 response with no body throws IllegalStateException out
                                    // of the callback instead of showing the form.
                                    response.body()!!
                                } catch (e: NullPointerException) {
                                    e.printStackTrace()
                                    throw IllegalStateException(
                                        "response isSuccessful but (response.Body() is null and T is NotNull)\n" + "Đặc tả kiểu chung cho CommonCallback phải là Nullable, nhưng nó có thể là Not Null trong code"
                                    )
                                }
                                loading.remove(ILoginFragment.LoadItem.LOGIN)
                                // tryInit may return null, in which case nothing is added to the
                                // saved list and the stored account is passed on below.
                                val loggedInAccount = LocalData.Account.tryInit(
                                    userName, body.data.access_token, userId = body.data.user_id, body.data.created_at, body.data.updated_at, body.data.is_play_now)
                                loggedInAccount?.let {
                                    LocalDataManager.addAccountToList(it)
                                }
                                // account.userName is the same userName sent in the request, so
                                // Firebase receives the name of the user who just logged in.
                                shared().mFirebaseAnalytics?.setUserId(account.userName)

                                // The listener receives the account with the fresh token (the stored
                                // one if tryInit gave none), plus whether RootBeer reports the device
                                // as rooted.
                                shared().loginSuccessListener?.onLoginSuccess(
                                    loggedInAccount ?: account,
                                    RootBeer(shared().currentContext).isRooted
                                )
                            } else {
                                // Non-200 responses are handled like failures: the spinner is
                                // removed, and the form is stored in mLoginForm and shown.
                                loading.remove(ILoginFragment.LoadItem.LOGIN)
                                val loginFragment = LoginFragment.newInstance()
                                loginFragment.setCancelable(false)
                                shared().mLoginForm = loginFragment
                                loginFragment.show(
                                    currentActivity.fragmentManager,
                                    "LoginFragment"
                                )
                            }
                        }
                    })
            } else {
                val loginFragment = LoginFragment.newInstance()
                loginFragment.setCancelable(false)

                shared().mLoginForm = loginFragment
                loginFragment.show(
                    currentActivity.fragmentManager,
                    "LoginFragment"
                )

            }
        }

        @JvmStatic
        fun hideLoginForm(onHiddenLoginForm:()->Unit){
            // The callback runs whether or not a form was stored, and mLoginForm still holds the
            // form after it is dismissed.
            shared().mLoginForm?.dismiss()
            onHiddenLoginForm.invoke()
        }

        @JvmStatic
        fun showUpdateProfile(currentActivity: Activity, listener: UpdateProfileListener?) {
            // The listener is replaced even when no saved account exists, and in that case no
            // dialog appears.
            shared().updateProfileListener = listener
             LocalDataManager.getAccountFromList()?.let {
                 // The dialog starts from the saved account's username and closes on an outside
                 // tap.
                 DialogUpdateUsername(currentActivity, it.userName).apply {
                     setCanceledOnTouchOutside(true)
                 }.show()
             }
        }

        @JvmStatic
        fun showProfile(currentActivity: Activity) {
            val profileFragment = ProfileFragment.newInstance()
            // The profile dialog cannot be dismissed by a back press or an outside tap.
            profileFragment.setCancelable(false)
            profileFragment.show(
                currentActivity.fragmentManager,
                "ProfileFragment"
            )
        }

        @JvmStatic
        fun logout(currentActivity: Activity, completion: (() -> Unit)?) {
            // If configure never stored a context, nothing happens, not even the confirm dialog,
            // and completion never runs.
            shared().currentContext?.let {
                val deviceUid = Util.getUuid(it)
                val confirmText = it.getString(R.string.str_confirm_loggout)
                Util.showDialogConfirm(currentActivity, confirmText){
                    // After confirmation the saved account is read again; with no account or no
                    // username, nothing is cleared and completion is not called.
                    val account = LocalDataManager.getAccountFromList()
                    account?.userName?.let {
                            userName ->
                        LocalDataManager.removeAccount(userName)
                        shared().mFirebaseAnalytics?.setUserId(null)
                        shared().mFirebaseAnalytics?.setUserProperty("game_server", null)

                        LocalDataManager.removeCredential()
                        shared().mFirebaseAnalytics?.logEvent("sdk_logout", null)
                        AppsFlyerLib.getInstance().logEvent(shared().currentContext, "sdk_logout", null)
                        completion?.invoke()

                    }
                }
            }
        }

        @JvmStatic
        public fun logout(currentActivity: Activity, logoutSuccessListener: LogoutSuccessListener?) {
            // Follows the same flow as the lambda overload but reports through
            // LogoutSuccessListener, so it also needs a stored context and a saved account with a
            // username to reach the callback.
            shared().currentContext?.let {
                val deviceUid = Util.getUuid(it)
                val confirmText = it.getString(R.string.str_confirm_loggout)
                Util.showDialogConfirm(currentActivity, confirmText){
                    val account = LocalDataManager.getAccountFromList()
                    account?.userName?.let {
                        userName ->
                        LocalDataManager.removeAccount(userName)
                        shared().mFirebaseAnalytics?.setUserId(null)
                        shared().mFirebaseAnalytics?.setUserProperty("game_server", null)

                        LocalDataManager.removeCredential()
                        shared().mFirebaseAnalytics?.logEvent("sdk_logout", null)
                        AppsFlyerLib.getInstance().logEvent(shared().currentContext, "sdk_logout", null)
                        logoutSuccessListener?.onLogoutSuccess()
                    }
                }
            }
        }

        @JvmStatic
        fun purchase(activity: Activity, item: InAppPackage, player_id: Int, server_id: Int, completion: () -> Unit, failure: (Int, String?) -> Unit) {
            // The ids are stored on the singleton before billing starts, and they stay there after
            // billing ends.
            shared().player_id = player_id
            shared().server_id = server_id

            // Each purchase registers a new BillingListener wrapping completion and failure; both
            // lines are null-checked, so without sdkOnCreate neither callback ever fires.
            shared().appContainer?.inAppPurchaseManager?.setOnBillingListener(BillingListener(completion, failure))
            // item.packageId is passed to the repository as the product, which is launched from
            // the given activity.
            shared().appContainer?.iapRepository?.purchaseProduct(item.packageId, activity)
        }

        @JvmStatic
        fun queryPurchase() {
            // Does nothing until sdkOnCreate has built appContainer.
            shared().appContainer?.inAppPurchaseManager?.queryPurchase()
        }

        // No-op
        @JvmStatic
        fun consumePurchases() {
        }

        // No-op
        @JvmStatic
        fun setLanguage(lang: String) {
        }

        @JvmStatic
        fun logEvent0(event_name: String) {
            // Sends the event with no values map, and currentContext is null here if configure has
            // not run.
            AppsFlyerLib.getInstance().logEvent(shared().currentContext, event_name, null)
        }

        @JvmStatic
        fun logEvent1(
            event_name: String,
            key1: String,
            val1: String
        ) {
            // The map is keyed by the caller's keys, so a repeated key keeps only the later value.
            val eventValues = HashMap<String, Any?>()
            eventValues[key1] = val1
            AppsFlyerLib.getInstance().logEvent(shared().currentContext, event_name, eventValues)
        }

         @JvmStatic
        fun logEvent2(
            event_name: String,
            key1: String,
            val1: String,
            key2: String,
            val2: String
        ) {
             val eventValues = HashMap<String, Any?>()
             eventValues[key1] = val1
             // If key1 equals key2, for example both are "level", val2 overwrites val1 and only
             // one entry is sent.
             eventValues[key2] = val2
             AppsFlyerLib.getInstance().logEvent(shared().currentContext, event_name, eventValues)
        }
         @JvmStatic
        fun logEvent3(
            event_name: String,
            key1: String,
            val1: String,
            key2: String,
            val2: String,
             key3:String,
             val3:String
        ) {
             // Values are written in the order key1, key2, key3, so if all three keys are equal
             // only val3 survives.
             val eventValues = HashMap<String, Any?>()
             eventValues[key1] = val1
             eventValues[key2] = val2
             eventValues[key3] = val3
             AppsFlyerLib.getInstance().logEvent(shared().currentContext, event_name, eventValues)
        }
    }

    /**
     * Written by the fingerprint callback in configure and by DeviceIdCallback, and null until one
     * of them runs.
     */
    var device_uid: String? = null
    var package_name: String? = null
    var efPackageName: String? = null

    /**
     * Set by configure and read by logout, by the RootBeer check in showLogin and by the AppsFlyer
     * event calls.
     */
    var currentContext: Context? = null
    var listener: EFSDKInterface? = null

}
