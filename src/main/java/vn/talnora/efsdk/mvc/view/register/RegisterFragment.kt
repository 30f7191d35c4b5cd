/*
 * Runs a sign-up form: initView binds every view, then wires text watchers, clear icons, password
 * eye toggles, a privacy checkbox and the register button. The register button runs
 * handleRegister, which checks all seven fields through the presenter and then calls
 * requestRegister with a callback. That callback either shows a success dialog leading to the
 * login screen or routes server field errors to the matching labels. The presenter gets this
 * fragment in getPresent and can use the IRegisterFragment overrides to write messages into the
 * same labels. The privacy checkbox and the two eye icons each keep their current state in one
 * Boolean field, and every view field is lateinit, so initView must run before anything else
 * touches them.
 */
package vn.talnora.efsdk.mvc.view.register

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import java.util.Locale
import vn.talnora.efsdk.R
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.register.IRegisterPresenter
import vn.talnora.efsdk.mvc.presenter.register.RegisterPresenter
import vn.talnora.efsdk.mvc.view.BaseFragment
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.mvc.view.dialog.DialogPrivacy
import vn.talnora.efsdk.mvc.view.login.LoginFragment
import vn.talnora.efsdk.utils.Util

class RegisterFragment : BaseFragment<IRegisterPresenter>(), IRegisterFragment {
    private lateinit var edtUsername: EditText
    private lateinit var edtFirstName: EditText
    private lateinit var edtLastName: EditText
    private lateinit var edtEmail: EditText
    private lateinit var edtPhoneNumber: EditText
    private lateinit var edtPassword: EditText
    private lateinit var edtRepeatPassword: EditText

    private lateinit var ivClearUsername: ImageView
    private lateinit var ivClearFirstName: ImageView
    private lateinit var ivClearLastName: ImageView
    private lateinit var ivClearEmail: ImageView
    private lateinit var ivClearPhoneNumber: ImageView
    private lateinit var ivClearPassword: ImageView
    private lateinit var ivClearRepeatPassword: ImageView

    private lateinit var ivTogglePassword: ImageView
    private lateinit var ivToggleRepeatPassword: ImageView
    private lateinit var tvCompleteRegister: TextView

    private lateinit var tvMsgErrorFirstName: TextView
    private lateinit var tvMsgErrorLastName: TextView
    private lateinit var tvMsgErrorUserName: TextView
    private lateinit var tvMsgErrorEmail: TextView
    private lateinit var tvMsgErrorPhoneNumber: TextView
    private lateinit var tvMsgErrorPassword: TextView
    private lateinit var tvMsgErrorRepeatPassword: TextView
    private lateinit var ivToggleCheckbox: ImageView
    private lateinit var tvPrivacy: TextView

    /**
     * Each flag below starts false and is flipped only by its toggle method. So the first tap on
     * an icon passes true: checked, or revealed.
     */
    private var privacyChecked: Boolean = false
    private var revealPasswordInput: Boolean = false
    private var revealRepeatPasswordInput: Boolean = false

    /**
     * Built lazily on the first register attempt, because it needs getContextActivity(), which a
     * field initializer could not rely on.
     */
    private val loading: Loading<IRegisterFragment.LoadItem> by lazy {
        Loading(getContextActivity(), "Đăng ký", "Đang trong quá trình đăng ký. Xin hãy đợi ...")
    }

    companion object {
        /**
         * Holds the same text as the fallback literal that handleErrorFromAPI passes to the
         * snackbar.
         */
        const val MESSAGE_ERROR: String = "Đã có lỗi xảy ra..."

        @JvmStatic
        fun newInstance(): RegisterFragment {
            return RegisterFragment()
        }
    }

    /**
     * Each call builds a new RegisterPresenter that holds this fragment as its view.
     */
    override fun getPresent(): RegisterPresenter {
        return RegisterPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_register
    }

    /**
     * All views must be assigned before any listener is added, because each watcher and click
     * handler reads other lateinit fields.
     */
    override fun initView() {
        edtEmail = findViewById(R.id.edt_email)
        edtUsername = findViewById(R.id.edt_user_name)
        edtFirstName = findViewById(R.id.edt_first_name)
        edtLastName = findViewById(R.id.edt_last_name)
        edtPhoneNumber = findViewById(R.id.edt_phone_number)
        edtPassword = findViewById(R.id.edt_password)
        edtRepeatPassword = findViewById(R.id.edt_repeat_password)
        ivClearUsername = findViewById(R.id.iv_clear_user_name)
        ivClearFirstName = findViewById(R.id.iv_clear_first_name)
        ivClearLastName = findViewById(R.id.iv_clear_last_name)
        ivClearEmail = findViewById(R.id.iv_clear_email)
        ivClearPhoneNumber = findViewById(R.id.iv_clear_phone_number)
        ivClearPassword = findViewById(R.id.iv_clear_password)
        ivClearRepeatPassword = findViewById(R.id.iv_clear_repeat_password)
        ivTogglePassword = findViewById(R.id.iv_toggle_password)
        ivToggleRepeatPassword = findViewById(R.id.iv_toggle_repeat_password)
        ivToggleCheckbox = findViewById(R.id.iv_toggle_checkbox)
        tvCompleteRegister = findViewById(R.id.tv_complete_register)
        tvMsgErrorFirstName = findViewById(R.id.msg_first_name)
        tvMsgErrorLastName = findViewById(R.id.msg_error_last_name)
        tvMsgErrorUserName = findViewById(R.id.msg_error_user_name)
        tvMsgErrorEmail = findViewById(R.id.msg_error_email)
        tvMsgErrorPhoneNumber = findViewById(R.id.msg_error_phone_number)
        tvMsgErrorPassword = findViewById(R.id.msg_error_password)
        tvMsgErrorRepeatPassword = findViewById(R.id.msg_error_repeat_password)
        tvPrivacy = findViewById(R.id.tv_privacy)
        // The back arrow opens a fresh LoginFragment, marked non-cancelable, instead of popping
        // this screen.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            val fragment = LoginFragment.newInstance()
            fragment.isCancelable = false
            this@RegisterFragment.navigateFragment(fragment)
        }
        // Every field gets the same watcher. Its clear icon is visible only while the text has a
        // non-whitespace character, so "  " hides it, and updateRegisterRequestButton runs after
        // each edit.
        Util.addSimpleTextWatcher(edtFirstName) { editable ->
            if (getFirstName().isBlank()) {
                // INVISIBLE rather than GONE keeps the icon's layout space, so the field does not
                // shift as the icon appears and disappears.
                ivClearFirstName.visibility = View.INVISIBLE
            } else {
                ivClearFirstName.visibility = View.VISIBLE
            }
            this@RegisterFragment.updateRegisterRequestButton()
        }
        Util.addSimpleTextWatcher(edtLastName) { editable ->
            if (getLastName().isBlank()) {
                ivClearLastName.visibility = View.INVISIBLE
            } else {
                ivClearLastName.visibility = View.VISIBLE
            }
            this@RegisterFragment.updateRegisterRequestButton()
        }
        Util.addSimpleTextWatcher(edtUsername) { editable ->
            if (getUserName().isBlank()) {
                ivClearUsername.visibility = View.INVISIBLE
            } else {
                ivClearUsername.visibility = View.VISIBLE
            }
            this@RegisterFragment.updateRegisterRequestButton()
        }
        Util.addSimpleTextWatcher(edtEmail) { editable ->
            if (getEmail().isBlank()) {
                ivClearEmail.visibility = View.INVISIBLE
            } else {
                ivClearEmail.visibility = View.VISIBLE
            }
            this@RegisterFragment.updateRegisterRequestButton()
        }
        Util.addSimpleTextWatcher(edtPhoneNumber) { editable ->
            if (getPhoneNumber().isBlank()) {
                ivClearPhoneNumber.visibility = View.INVISIBLE
            } else {
                ivClearPhoneNumber.visibility = View.VISIBLE
            }
            this@RegisterFragment.updateRegisterRequestButton()
        }
        Util.addSimpleTextWatcher(edtPassword) { editable ->
            if (getCurrentPassword().isBlank()) {
                ivClearPassword.visibility = View.INVISIBLE
            } else {
                ivClearPassword.visibility = View.VISIBLE
            }
            this@RegisterFragment.updateRegisterRequestButton()
        }
        Util.addSimpleTextWatcher(edtRepeatPassword) { editable ->
            if (getCurrentRepeatPassword().isBlank()) {
                ivClearRepeatPassword.visibility = View.INVISIBLE
            } else {
                ivClearRepeatPassword.visibility = View.VISIBLE
            }
            this@RegisterFragment.updateRegisterRequestButton()
        }
        // Each toggle passes the negation of its stored flag; the switch method stores the new
        // value, so repeated taps alternate.
        ivToggleCheckbox.setOnClickListener {
            switchCheckboxPrivacy(!privacyChecked)
        }
        ivTogglePassword.setOnClickListener {
            switchRevealingPasswordField(!revealPasswordInput)
        }
        ivToggleRepeatPassword.setOnClickListener {
            switchRevealingRepeatPasswordField(!revealRepeatPasswordInput)
        }
        ivClearUsername.setOnClickListener {
            setEditTextToEmpty(edtUsername)
        }
        ivClearFirstName.setOnClickListener {
            setEditTextToEmpty(edtFirstName)
        }
        ivClearLastName.setOnClickListener {
            setEditTextToEmpty(edtLastName)
        }
        ivClearEmail.setOnClickListener {
            setEditTextToEmpty(edtEmail)
        }
        ivClearPhoneNumber.setOnClickListener {
            setEditTextToEmpty(edtPhoneNumber)
        }
        ivClearPassword.setOnClickListener {
            setEditTextToEmpty(edtPassword)
        }
        ivClearRepeatPassword.setOnClickListener {
            setEditTextToEmpty(edtRepeatPassword)
        }
        tvCompleteRegister.setOnClickListener {
            handleRegister()
        }
        tvPrivacy.setOnClickListener {
            showPrivacyWebView()
        }
        // Called once, after the watchers and listeners are in place, to set up the two password
        // fields through Util.
        Util.setTranFormationMethodPassword(edtPassword)
        Util.setTranFormationMethodPassword(edtRepeatPassword)
        updateRegisterRequestButton()
    }

    private fun showPrivacyWebView() {
        DialogPrivacy(requireContext(), "https://game.example/policy").show()
    }

    /**
     * Each validator is stored in its own variable before the combined check, so all seven run
     * even when an earlier one fails. Registration proceeds only if every result is true.
     */
    private fun handleRegister() {
        val isValidUsername = getPresenter().validateUsername(getUserName())
        val isValidFirstName = getPresenter().validateFirstName(getFirstName())
        val isValidLastName = getPresenter().validateLastName(getLastName())
        val isValidEmail = getPresenter().validateEmail(getEmail())
        val isValidPhoneNumber = getPresenter().validatePhoneNumber(getPhoneNumber())
        val isValidPassword = getPresenter().validatePassword(getCurrentPassword())
        val isValidRepeatPassword =
            getPresenter().validateRepeatPassword(getCurrentPassword(), getCurrentRepeatPassword())
        if (isValidFirstName && isValidLastName && isValidEmail && isValidPhoneNumber && isValidPassword && isValidRepeatPassword && isValidUsername) {
            // The button is disabled and the REGISTER item is added to loading before the request,
            // so the same form cannot be sent twice while one request is pending.
            tvCompleteRegister.isEnabled = false
            loading.add(IRegisterFragment.LoadItem.REGISTER)
            getPresenter().requestRegister(getFirstName(), getLastName(), getUserName(), getEmail(), getPhoneNumber(), getCurrentPassword(), getCurrentRepeatPassword()) { response, errors ->
                tvCompleteRegister.isEnabled = true
                loading.remove(IRegisterFragment.LoadItem.REGISTER)
                // A non-null response counts as success. Otherwise the error's message and data,
                // each possibly null, go to handleErrorFromAPI.
                if (response != null) {
                    analyticsSignUp()
                    showDialogSuccess()
                } else {
                    handleErrorFromAPI(errors?.message, errors?.data)
                }
            }
        }
    }

    private fun showDialogSuccess() {
        val message = getString(R.string.str_message_register_success)
        // Only confirming the dialog moves to the login screen; until then the user stays on this
        // form.
        showDialogConfirmOneChoice(message) {
            val fragment = LoginFragment.newInstance()
            fragment.isCancelable = false
            navigateFragment(fragment)
        }
    }

    /**
     * Each server error is matched by its field against the IRegisterFragment.FieldName entries,
     * and its message is shown under that field. An error naming no known field, or a null data or
     * errors list, shows no label. The snackbar is shown in every case.
     */
    private fun handleErrorFromAPI(message: String?, data: BaseAuthResponse.Data?) {
        data?.let {
            it.errors?.let {
                if (it.isNotEmpty()) {
                    for (error in it) {
                        // Comparing the known constant first, with ==, means a null error.field
                        // just fails to match.
                        if (IRegisterFragment.FieldName.FirstName.field == error.field) {
                            Util.showErrorMessage(tvMsgErrorFirstName, error.message)
                        } else if (IRegisterFragment.FieldName.LastName.field == error.field) {
                            Util.showErrorMessage(tvMsgErrorLastName, error.message)
                        } else if (IRegisterFragment.FieldName.UserName.field == error.field) {
                            Util.showErrorMessage(tvMsgErrorUserName, error.message)
                        } else if (IRegisterFragment.FieldName.Email.field == error.field) {
                            Util.showErrorMessage(tvMsgErrorEmail, error.message)
                        } else if (IRegisterFragment.FieldName.Password.field == error.field) {
                            Util.showErrorMessage(tvMsgErrorPassword, error.message)
                        } else if (IRegisterFragment.FieldName.PasswordConfirmation.field == error.field) {
                            Util.showErrorMessage(tvMsgErrorRepeatPassword, error.message)
                        } else if (IRegisterFragment.FieldName.PhoneNumber.field == error.field) {
                            Util.showErrorMessage(tvMsgErrorPhoneNumber, error.message)
                        }
                    }
                }
            }
        }
        // Example: with message null and data null, no label changes and the snackbar shows the
        // fallback text.
        snackbar(rootView, message ?: "Đã có lỗi xảy ra...")
    }

    private fun updateRegisterRequestButton() {
    }

    /**
     * The username is lowercased with the root locale, as the login form does, and this same
     * lowercased value is both validated and sent, whatever the device's language.
     */
    private fun getUserName() = edtUsername.text.toString().lowercase(Locale.ROOT)

    /**
     * Phone, email and names are taken exactly as typed, with no trimming or case change, for both
     * validation and the request.
     */
    private fun getPhoneNumber() = edtPhoneNumber.text.toString()

    private fun getEmail() = edtEmail.text.toString()

    private fun getLastName() = edtLastName.text.toString()

    private fun getFirstName() = edtFirstName.text.toString()

    /**
     * Masking uses PasswordTransformationMethod, and revealing uses
     * HideReturnsTransformationMethod, which shows the characters as typed. The eye icon's level
     * is switched alongside so it matches. The flag is stored last, so the next tap passes its
     * negation.
     */
    private fun switchRevealingPasswordField(isReveal: Boolean) {
        if (!isReveal) {
            ivTogglePassword.setImageLevel(LEVEL_NOT_SHOW)
            edtPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            ivTogglePassword.setImageLevel(LEVEL_SHOW)
            edtPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        revealPasswordInput = isReveal
    }

    /**
     * Level 0 is the unchecked icon and level 1 the checked icon. The new state is passed to
     * setRegisterRequestButtonEnable before it is stored in privacyChecked.
     */
    private fun switchCheckboxPrivacy(isChecked: Boolean) {
        if (!isChecked) {
            ivToggleCheckbox.setImageLevel(LEVEL_NOT_SHOW)
        } else {
            ivToggleCheckbox.setImageLevel(LEVEL_SHOW)
        }
        setRegisterRequestButtonEnable(isChecked)
        privacyChecked = isChecked
    }

    /**
     * Mirrors switchRevealingPasswordField for the repeat field, with its own flag and icon, so
     * the two fields reveal independently.
     */
    private fun switchRevealingRepeatPasswordField(isReveal: Boolean) {
        if (!isReveal) {
            ivToggleRepeatPassword.setImageLevel(LEVEL_NOT_SHOW)
            edtRepeatPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            ivToggleRepeatPassword.setImageLevel(LEVEL_SHOW)
            edtRepeatPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        revealRepeatPasswordInput = isReveal
    }

    /**
     * The two passwords are read raw, with no trimming, so a trailing space counts in both
     * validation and comparison.
     */
    private fun getCurrentPassword() = edtPassword.text.toString()

    private fun getCurrentRepeatPassword() = edtRepeatPassword.text.toString()

    /**
     * Each override hands the given message, which may be null, to Util.showErrorMessage on the
     * label of that field, so callers outside this class can set a field's error text.
     */
    override fun switchRepeatPasswordValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorRepeatPassword, invalid)
    }

    override fun switchPasswordValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorPassword, invalid)
    }

    override fun switchUsernameValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorUserName, invalid)
    }

    override fun switchFirstNameValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorFirstName, invalid)
    }

    override fun switchLastNameValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorLastName, invalid)
    }

    override fun switchEmailValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorEmail, invalid)
    }

    override fun switchPhoneNumberValidateError(invalid: String?) {
        Util.showErrorMessage(tvMsgErrorPhoneNumber, invalid)
    }

    /**
     * The enabled flag and the background drawable change together here, so the button's look
     * matches its state whenever this method is used.
     */
    override fun setRegisterRequestButtonEnable(enable: Boolean) {
        tvCompleteRegister.isEnabled = enable
        tvCompleteRegister.setBackgroundResource(if (enable) R.drawable.bg_button_login else R.drawable.bg_button_inactive)
    }

    private fun analyticsSignUp() {
    }
}
