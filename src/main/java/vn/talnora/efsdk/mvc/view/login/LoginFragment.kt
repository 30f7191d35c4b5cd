/*
 * Runs the SDK login screen: it reads a username and password, lets the presenter validate them,
 * and then sends either a normal login or a "play now" guest login built from the device UUID.
 * Normal login goes from handleLogin through presenter.requestLogin, and its callback then calls
 * handleLoginSuccess or handleErrorFromAPI. Play now goes from handlePlayNow through
 * presenter.requestRegistPlayNow to registForPlayNowSuccess or registForPlayNowError. Those
 * handlers then call requestLogin in PlayNow mode. While a request is in flight, tvLogin and
 * tvRegisterNow are disabled and the LOGIN loading item is added; failure paths re-enable both
 * buttons. Success dismisses the fragment and notifies the SDK login listener.
 */
package vn.talnora.efsdk.mvc.view.login

import android.content.Context
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.scottyab.rootbeer.RootBeer
import java.util.HashMap
import java.util.Locale
import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.R
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.presenter.login.LoginPresenter
import vn.talnora.efsdk.mvc.view.BaseFragment
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.mvc.view.password.forgot.ForgotPasswordFragment
import vn.talnora.efsdk.mvc.view.register.IRegisterFragment
import vn.talnora.efsdk.mvc.view.register.RegisterFragment
import vn.talnora.efsdk.utils.DeviceUuidFactory
import vn.talnora.efsdk.utils.Util

class LoginFragment : BaseFragment<LoginPresenter>(), ILoginFragment {

    private lateinit var edtUsername : EditText
    private lateinit var edtPassword : EditText
    private lateinit var tvLogin : TextView
    private lateinit var tvRegisterNow : TextView
    private lateinit var ivClearUsername : ImageView
    private lateinit var tvErrorUsername : TextView
    private lateinit var tvErrorPassword : TextView
    private lateinit var ivClearPassword : ImageView
    private lateinit var ivTogglePassword : ImageView
    private lateinit var tvForgotPassword : TextView
    private lateinit var ivPlayNow : ImageView

    private lateinit var tvADNXVersion: TextView
    /**
     * True while the password is shown in clear text; only switchRevealingPasswordField changes
     * it, so it stays in step with the icon level and the transformation method.
     */
    private var revealPasswordInput = false

    /**
     * Lazy because requireContext needs an attached fragment; it is first used from click handlers
     * and callbacks, after the view is set up.
     */
    private val loading: Loading<ILoginFragment.LoadItem> by lazy {
        Loading(requireContext(),
            ILoginFragment.LoadItem.LOGIN.title,
            ILoginFragment.LoadItem.LOGIN.msg
        )
    }

    override fun getPresent(): LoginPresenter {
        return LoginPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    override fun initView() {
        edtUsername = findViewById(R.id.edt_user_name)
        edtPassword = findViewById(R.id.edt_password)
        tvLogin = findViewById(R.id.tv_login)
        tvRegisterNow = findViewById(R.id.tv_register_now)
        ivClearUsername = findViewById(R.id.iv_clear_user_name)
        tvErrorUsername = findViewById(R.id.msg_error_user_name)
        tvErrorPassword = findViewById(R.id.msg_error_password)

        ivClearPassword = findViewById(R.id.iv_clear_password)
        ivTogglePassword = findViewById(R.id.iv_toggle_password)
        tvForgotPassword = findViewById(R.id.tv_forgot_password)
        ivPlayNow = findViewById(R.id.iv_play_now)
        tvADNXVersion = findViewById(R.id.adnx_version)
        // Fills the portal format string with the version string.
        tvADNXVersion.text = String.format(getString(R.string.ADNX_PORTAL), getString(R.string.ADNX_VERSION))
        // Starts the password field with the credential that handleLoginSuccess saved after the
        // last normal login.
        edtPassword.setText(LocalDataManager.loadCredential())

        // The clear icon shows only when the text has a non-whitespace character; for example, "
        // " is blank and keeps the icon invisible.
        Util.addSimpleTextWatcher(edtUsername) {
            ivClearUsername.visibility =
                if (getCurrentUsername().isBlank()) View.INVISIBLE else View.VISIBLE
        }

        Util.addSimpleTextWatcher(edtPassword) {
            ivClearPassword.visibility =
                if (getCurrentPassword().isBlank()) View.INVISIBLE else View.VISIBLE
        }
        logEventScreenName()
        tvLogin.setOnClickListener {
            handleLogin()
        }

        tvRegisterNow.setOnClickListener {
            navigateToRegisterScreen()
        }

        ivTogglePassword.setOnClickListener {
            // Passes the negation of the current state, so each tap flips between hidden and
            // shown.
            switchRevealingPasswordField(!revealPasswordInput)
        }

        ivClearUsername.setOnClickListener {
            setEditTextToEmpty(edtUsername)
        }

        ivClearPassword.setOnClickListener {
            setEditTextToEmpty(edtPassword)
        }

        tvForgotPassword.setOnClickListener {
            navigateToForgotPasswordScreen()
        }

        ivPlayNow.setOnClickListener {
            handlePlayNow()
        }
        // Asks for confirmation first; on confirm, moveTaskToBack(true) sends the whole task to
        // the background instead of finishing the activity.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            Util.showDialogConfirm(activity ,getString(R.string.str_confirm_exit_app)) {
                activity.moveTaskToBack(true)
            }
        }
        Util.setTranFormationMethodPassword(edtPassword)
        // The same event goes to Firebase, which is skipped by ?. when there is no analytics
        // instance, and to AppsFlyer.
        EFSDK.shared().mFirebaseAnalytics?.logEvent("sdk_show_login", null)
        AppsFlyerLib.getInstance().logEvent(getContextActivity(), "sdk_show_login", null)
    }

    private fun logEventScreenName() {
        val bundle = Bundle()
        // Uses a fixed label and class name, whatever activity hosts the fragment.
        bundle.putString("screen_name", "Màn hình Login")
        bundle.putString("screen_class", "AuthActivity")
        EFSDK.shared().mFirebaseAnalytics?.logEvent("screen_view", bundle)
    }

    /**
     * Disables both buttons so no second request can start; registForPlayNowError and the failure
     * branches in registForPlayNowSuccess turn them back on.
     */
    private fun handlePlayNow() {
        tvLogin.isEnabled = false
        tvRegisterNow.isEnabled = false
        loading.add(ILoginFragment.LoadItem.LOGIN)
        // Strips dashes and lowercases the UUID; for example, "3F2A-9C" becomes "3f2a9c".
        val deviceUuid =
            DeviceUuidFactory(getContextActivity()).deviceUuid.toString().replace("-", "")
                .lowercase(Locale.getDefault())
        presenter.requestRegistPlayNow(deviceUuid)
    }
    companion object {
        private val TAG = "LoginFragment"

        @JvmStatic
        fun newInstance() = LoginFragment()

        fun getTAG(): String {
            return TAG
        }

        const val RC_SIGN_IN = 101
    }

    /**
     * The callback removes the loading item, then passes the result to handleLoginSuccess in
     * Normal mode, or passes the error's message and data to handleErrorFromAPI.
     */
    private fun firebaseAuthWithGoogle(idToken: String) {
        presenter.socialLogin(
            idToken,
            LoginPresenter.Provider.Google.provider
        ) { result, err ->
            loading.remove(ILoginFragment.LoadItem.LOGIN)
            result?.data?.let {
                handleLoginSuccess(it, ILoginFragment.LoginMode.Normal.mode)
            } ?: kotlin.run {
                handleErrorFromAPI(err?.message, err?.data)
            }
        }
    }

    private fun hideKeyboard() {
        val imm =
            getContextActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Both validators run before the && check, so each field is checked even when the other fails.
     */
    private fun handleLogin() {
        val usernameValidation = presenter.validateUsername(getCurrentUsername())
        val passwordValidation = presenter.validatePassword(getCurrentPassword())
        if (usernameValidation && passwordValidation) {
            tvLogin.isEnabled = false
            tvRegisterNow.isEnabled = false
            loading.add(ILoginFragment.LoadItem.LOGIN)
            // The username comes from getCurrentUsername, which lowercases it; "Alice" is sent as
            // "alice".
            presenter.requestLogin(
                getCurrentUsername(),
                getCurrentPassword(),
                ILoginFragment.LoginMode.Normal.mode
            ) { result, err ->
                loading.remove(ILoginFragment.LoadItem.LOGIN)
                result?.let {
                    EFSDK.shared().mFirebaseAnalytics?.setUserId(result.data.username)
                    EFSDK.shared().mFirebaseAnalytics?.logEvent("sdk_login_success", null)
                    AppsFlyerLib.getInstance()
                        .logEvent(EFSDK.shared().currentContext, "sdk_login_success", null)
                    handleLoginSuccess(it.data, ILoginFragment.LoginMode.Normal.mode)
                } ?: kotlin.run {
                    // The failure reason is the error code, or -1 when no error object came back;
                    // it is sent as text to both Firebase and AppsFlyer.
                    val bundle = Bundle()
                    bundle.putString("reason", (err?.code ?: -1).toString())
                    EFSDK.shared().mFirebaseAnalytics?.logEvent("sdk_login_failed", bundle)
                    val mCustomEvent: MutableMap<String,Any> = HashMap()
                    mCustomEvent.put("reason", (err?.code ?: -1).toString())
                    AppsFlyerLib.getInstance().logEvent(EFSDK.shared().currentContext, "sdk_login_failed", mCustomEvent)
                    handleErrorFromAPI(err?.message, err?.data)
                }
            }
        }
    }

    /**
     * Turns the buttons back on first, since the failure paths of both normal and social login end
     * here.
     */
    private fun handleErrorFromAPI(message: String?, data: BaseAuthResponse.Data?) {
        tvLogin.isEnabled = true
        tvRegisterNow.isEnabled = true
        // Each entry in the errors list is shown under the username or password label, matched by
        // IRegisterFragment field names. Entries with other field names show nothing, and a
        // present but empty list shows nothing too, because run returns Unit and the elvis branch
        // is skipped.
        data?.errors?.run {
            this.forEach {
                val field = it.field
                if (field == IRegisterFragment.FieldName.UserName.field) {
                    Util.showErrorMessage(tvErrorUsername, it.message)
                } else if (field == IRegisterFragment.FieldName.Password.field) {
                    Util.showErrorMessage(tvErrorPassword, it.message)
                }
            }
        } ?: kotlin.run {
            // Used only when the response has no errors list: shows the server message, or the
            // fixed fallback text when the message is null.
            snackbar(getRootView(), message ?: "Đã có lỗi xảy ra...")
        }
    }

    /**
     * The image level picks the icon state; HideReturnsTransformationMethod shows the password as
     * plain text, and PasswordTransformationMethod masks it.
     */
    private fun switchRevealingPasswordField(reveal: Boolean) {
        if (!reveal) {
            ivTogglePassword.setImageLevel(LEVEL_NOT_SHOW)
            edtPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            ivTogglePassword.setImageLevel(LEVEL_SHOW)
            edtPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        revealPasswordInput = reveal
    }

    private fun getCurrentUsername(): String {
        // Uses Locale.ROOT so that device-locale case rules, such as Turkish dotless i, cannot
        // change the username that is validated and sent.
        return edtUsername.text.toString().lowercase(Locale.ROOT)
    }

    private fun getCurrentPassword(): String {
        return edtPassword.text.toString()
    }

    /**
     * Called with the validation outcome for the username; Util.showErrorMessage applies it to the
     * label under that field.
     */
    override fun switchUsernameValidateError(invalid: String?) {
        Util.showErrorMessage(tvErrorUsername, invalid)
    }

    override fun switchPasswordValidateError(invalid: String?) {
        Util.showErrorMessage(tvErrorPassword, invalid)
    }

    override fun showModalError(error: BaseAuthResponse) {
        snackbar(getRootView(), error.message)
    }

    override fun navigateToForgotPasswordScreen() {
        navigateFragment(ForgotPasswordFragment.newInstance().apply {
            isCancelable = false
        })
    }


    override fun navigateToRegisterScreen() {
        navigateFragment(RegisterFragment.newInstance().apply {
            isCancelable = false
        })
    }

    /**
     * The two modes differ only in the METHOD parameter and in saving the password, which happens
     * in normal mode only. Analytics events are logged only while isAdded, but dismiss and the
     * listener call always run.
     */
    override fun handleLoginSuccess(loginResponse: LoginResponse.DataLogin, mode: Int) {
        if (mode == ILoginFragment.LoginMode.PlayNow.mode) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.METHOD, "PlayNow")
            if (isAdded) {
                EFSDK.shared().mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.LOGIN,bundle)
                val mCustomEvent: MutableMap<String,Any> = HashMap()
                mCustomEvent.put(FirebaseAnalytics.Param.METHOD, "PlayNow")
                AppsFlyerLib.getInstance()
                    .logEvent(EFSDK.shared().currentContext, FirebaseAnalytics.Event.LOGIN, mCustomEvent)
            }
        } else {
            // Saves the password field's current content, which initView puts back into the field
            // next time.
            LocalDataManager.saveCredential(getCurrentPassword())
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.METHOD, "LoginNormal")
            if (isAdded) {
                EFSDK.shared().mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.LOGIN,bundle)
                val mCustomEvent: MutableMap<String,Any> = HashMap()
                mCustomEvent.put(FirebaseAnalytics.Param.METHOD, "LoginNormal")
                AppsFlyerLib.getInstance()
                    .logEvent(EFSDK.shared().currentContext, FirebaseAnalytics.Event.LOGIN, mCustomEvent)
            }
        }
        // Dismisses before notifying the listener, so the host gets the account after the login UI
        // is gone.
        dismiss()
        EFSDK.shared().mFirebaseAnalytics?.logEvent("sdk_dismissed", null)
        AppsFlyerLib.getInstance().logEvent(EFSDK.shared().currentContext, "sdk_dismissed", null)
        this.handleEFSDKListenerWhenLoginSuccess()
    }

    /**
     * Second step of play now: logs in with the generated username and a null password in PlayNow
     * mode. Any result whose code is not 200 is treated as a failure.
     */
    override fun registForPlayNowSuccess(response: BaseAuthResponse, userName : String) {
        presenter.requestLogin(
            userName,
            null,
            ILoginFragment.LoginMode.PlayNow.mode
        ) { result, err ->
            loading.remove(ILoginFragment.LoadItem.LOGIN)
            result?.let {
                if (it.code == 200) {
                    EFSDK.shared().mFirebaseAnalytics?.setUserId(result.data.username)
                    EFSDK.shared().mFirebaseAnalytics?.logEvent("sdk_playnow_success", null)
                    AppsFlyerLib.getInstance()
                        .logEvent(EFSDK.shared().currentContext, "sdk_playnow_success", null)
                    handleLoginSuccess(result.data, ILoginFragment.LoginMode.PlayNow.mode)
                } else {
                    // Failure with a response: shows its message, re-enables the buttons, and logs
                    // sdk_playnow_failed with action "login" and the code as the reason.
                    snackbar(getRootView(), it.message)
                    tvLogin.isEnabled = true
                    tvRegisterNow.isEnabled = true
                    val bundle = Bundle()
                    bundle.putString("action", "login")
                    bundle.putString("reason", (it.code).toString())
                    EFSDK.shared().mFirebaseAnalytics?.logEvent("sdk_playnow_failed", bundle)
                    val mCustomEvent: MutableMap<String, Any> = HashMap()
                    mCustomEvent["action"] = "login"
                    mCustomEvent["reason"] = (it.code).toString()
                    AppsFlyerLib.getInstance()
                        .logEvent(EFSDK.shared().currentContext, "sdk_playnow_failed", mCustomEvent)
                }
            }

            // Checked on its own, not as an else, so if both a result and an error arrive, both
            // branches run.
            err?.let {
                snackbar(getRootView(), err.message)
                tvLogin.isEnabled = true
                tvRegisterNow.isEnabled = true
                val bundle = Bundle()
                bundle.putString("action", "login")
                bundle.putString("reason", (err.code).toString())
                EFSDK.shared().mFirebaseAnalytics?.logEvent("sdk_playnow_failed", bundle)
                val mCustomEvent: MutableMap<String, Any> = HashMap()
                mCustomEvent["action"] = "login"
                mCustomEvent["reason"] = (err.code).toString()
                AppsFlyerLib.getInstance()
                    .logEvent(EFSDK.shared().currentContext, "sdk_playnow_failed", mCustomEvent)
            }

        }
    }

    /**
     * Reverses what handlePlayNow set up: enables the buttons, removes the loading item, and shows
     * the server message.
     */
    override fun registForPlayNowError(error: BaseAuthResponse) {
        tvRegisterNow.isEnabled = true
        tvLogin.isEnabled = true
        loading.remove(ILoginFragment.LoadItem.LOGIN)
        snackbar(getRootView(), error.message )
    }

    /**
     * Success and error of the device info request end the same way, so its outcome does not
     * change what happens next.
     */
    override fun requestDeviceInfoSuccess() {
        dismiss()
        handleEFSDKListenerWhenLoginSuccess()
    }

    override fun requestDeviceInfoError() {
        dismiss()
        handleEFSDKListenerWhenLoginSuccess()
    }

    /**
     * Reads the stored account and passes it to the SDK listener with RootBeer's root check on the
     * current context; when no account is found, it only writes a log line.
     */
    fun handleEFSDKListenerWhenLoginSuccess() {
        val account = LocalDataManager.getAccountFromList()
        account?.let {
            EFSDK.shared().mFirebaseAnalytics?.setUserId(it.userName)
            EFSDK.shared().loginSuccessListener?.onLoginSuccess(it,RootBeer(EFSDK.shared().currentContext).isRooted)
        } ?: Log.i("GET_ACCOUNT_FROM_LIST" ,"getAccountFromList return null")
    }
}
