/*
 * Runs a screen that sends a password update: the user enters an email, a new password and a
 * repeat of it, the presenter checks all three, and a request goes out only if every check passes.
 * initView binds every view and wires the listeners once, and the getters near the bottom read the
 * live field text each time they are used. On success a toast is shown and the user goes back to
 * the profile screen. On failure the server's per-field errors are shown under the matching
 * inputs, and anything else appears as a toast.
 */
package vn.talnora.efsdk.mvc.view.password.update

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import vn.talnora.efsdk.R
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.UpdatePasswordResponse
import vn.talnora.efsdk.mvc.presenter.password.update.IUpdatePasswordPresenter
import vn.talnora.efsdk.mvc.presenter.password.update.UpdatePasswordPresenter
import vn.talnora.efsdk.mvc.view.BaseFragment
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.mvc.view.profile.ProfileFragment
import vn.talnora.efsdk.mvc.view.register.IRegisterFragment
import vn.talnora.efsdk.utils.Util.addSimpleTextWatcher
import vn.talnora.efsdk.utils.Util.setTranFormationMethodPassword
import vn.talnora.efsdk.utils.Util.showErrorMessage

class UpdatePasswordFragment : BaseFragment<IUpdatePasswordPresenter>(), IUpdatePasswordFragment {

    /**
     * Created lazily on first use in performValidate, so contextActivity is read only once the
     * fragment is running; the UPDATE_PASSWORD item is added before the request and removed in its
     * callback.
     */
    private val loading: Loading<IUpdatePasswordPresenter.LoadItem> by lazy {
        Loading(
            context = contextActivity,
            title = IUpdatePasswordPresenter.LoadItem.UPDATE_PASSWORD.title,
            message = IUpdatePasswordPresenter.LoadItem.UPDATE_PASSWORD.msg
        )
    }


    /**
     * Starts false to match the masking applied at the end of initView; the toggle listener passes
     * its negation, and the switch method stores the new value.
     */
    private var revealPasswordInput = false

    private var revealRepeatPasswordInput = false


    /**
     * These lateinit views are bound only in initView; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var edtEmail: EditText

    private lateinit var edtPassword: EditText

    private lateinit var edtRepeatPassword: EditText


    private lateinit var ivClearEmail: ImageView

    private lateinit var ivClearPassword: ImageView

    private lateinit var ivClearRepeatPassword: ImageView

    private lateinit var ivTogglePassword: ImageView

    private lateinit var ivToggleRepeatPassword: ImageView


    private lateinit var tvMsgErrorEmail: TextView

    private lateinit var tvMsgErrorPassword: TextView

    private lateinit var tvMsgErrorRepeatPassword: TextView


    private lateinit var tvUpdatePassword: TextView

    /**
     * Hands this fragment to the presenter as its view, so the presenter can reach the
     * switch*ValidateError overrides below.
     */
    override fun getPresent(): IUpdatePasswordPresenter {
        return UpdatePasswordPresenter(mView = this)
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_udpate_password
    }

    override fun initView() {
        edtEmail = findViewById(R.id.edt_email)
        edtPassword = findViewById(R.id.edt_password)
        edtRepeatPassword = findViewById(R.id.edt_repeat_password)


        ivClearEmail = findViewById(R.id.iv_clear_email)
        ivClearPassword = findViewById(R.id.iv_clear_password)
        ivClearRepeatPassword = findViewById(R.id.iv_clear_repeat_password)
        ivTogglePassword = findViewById(R.id.iv_toggle_password)
        ivToggleRepeatPassword = findViewById(R.id.iv_toggle_repeat_password)


        tvMsgErrorEmail = findViewById(R.id.msg_error_email)
        tvMsgErrorPassword = findViewById(R.id.msg_error_password)
        tvMsgErrorRepeatPassword = findViewById(R.id.msg_error_repeat_password)


        tvUpdatePassword = findViewById(R.id.tv_update_password)


        // The test is isBlank, so text of only spaces such as "  " still hides the clear icon;
        // INVISIBLE keeps the icon's layout space, so the field does not shift.
        edtEmail.addSimpleTextWatcher {

            if (email.isBlank())
                ivClearEmail.visibility = View.INVISIBLE
            else
                ivClearEmail.visibility = View.VISIBLE
        }

        edtPassword.addSimpleTextWatcher {

            if (currentPassword.isBlank())
                ivClearPassword.visibility = View.INVISIBLE
            else
                ivClearPassword.visibility = View.VISIBLE
        }

        edtRepeatPassword.addSimpleTextWatcher {

            if (currentRepeatPassword.isBlank())
                ivClearRepeatPassword.visibility = View.INVISIBLE
            else
                ivClearRepeatPassword.visibility = View.VISIBLE
        }

        // Back builds a new ProfileFragment with isCancelable false, which is the same target as
        // the success path in performValidate.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            navigateFragment(ProfileFragment.newInstance().apply { isCancelable = false })
        }

        ivClearEmail.setOnClickListener {
            setEditTextToEmpty(edtEmail)
        }
        ivClearPassword.setOnClickListener {
            setEditTextToEmpty(edtPassword)
        }
        ivClearRepeatPassword.setOnClickListener {
            setEditTextToEmpty(edtRepeatPassword)
        }


        // Passing the negated flag makes each tap flip the state, because the switch method saves
        // whatever it is given.
        ivTogglePassword.setOnClickListener { switchRevealingPasswordField(!revealPasswordInput) }
        ivToggleRepeatPassword.setOnClickListener { switchRevealingRepeatPasswordField(!revealRepeatPasswordInput) }

        tvUpdatePassword.setOnClickListener {
            performValidate()
        }

        // Both password fields start masked, which matches the false initial reveal flags.
        edtPassword.setTranFormationMethodPassword()
        edtRepeatPassword.setTranFormationMethodPassword()
    }

    /**
     * Each validator result is stored before the three are combined, so all three checks run even
     * when an earlier one fails.
     */
    private fun performValidate() {
        val isEmailValidate = presenter.validateEmail(email)
        val isPasswordValidate = presenter.validatePassword(currentPassword)
        val isRepeatPasswordValidate =
            presenter.validateRepeatPassword(currentPassword, currentRepeatPassword)

        if (isEmailValidate && isPasswordValidate && isRepeatPasswordValidate) {
            loading.add(item = IUpdatePasswordPresenter.LoadItem.UPDATE_PASSWORD)
            presenter.requestUpdatePassword(
                email = email,
                currentPassword = currentPassword,
                currentRepeatPassword = currentRepeatPassword
            ) { baseResponse: UpdatePasswordResponse?, baseAuthResponse: BaseAuthResponse? ->
                loading.remove(item = IUpdatePasswordPresenter.LoadItem.UPDATE_PASSWORD)
                // The loading item was already removed just above, so the indicator clears on both
                // outcomes; a non-null baseResponse is treated as success.
                if (baseResponse != null) {
                    toast(baseResponse.message)
                    navigateFragment(ProfileFragment.newInstance().apply { isCancelable = false })
                } else {
                    // When baseAuthResponse is null, both arguments are null, which leads to the
                    // fallback toast in handleErrorFromAPI.
                    handleErrorFromAPI(
                        baseAuthResponse?.message,
                        baseAuthResponse?.data
                    )
                }
            }
        }
    }

    private fun handleErrorFromAPI(
        message: String?,
        data: BaseAuthResponse.Data?
    ) {
        // A null or empty errors list shows the message as a toast, and an error for a field this
        // screen does not show is toasted on its own.
        if (!data?.errors.isNullOrEmpty()) {
            // Each error is routed by its field name; the names are matched against
            // IRegisterFragment's FieldName values, so this screen shares field keys with
            // registration.
            data.errors.forEach { error ->
                when (error.field) {
                    IRegisterFragment.FieldName.Email.field -> {
                        switchEmailValidateError(invalid = error.message)

                    }
                    IRegisterFragment.FieldName.Password.field -> {
                        switchPasswordValidateError(invalid = error.message)

                    }
                    IRegisterFragment.FieldName.PasswordConfirmation.field -> {
                        switchRepeatPasswordValidateError(
                            invalid = error.message
                        )

                    }
                    else -> Toast.makeText(requireActivity(), error.message, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            // The fixed literal is used only when the server sent no message.
            Toast.makeText(
                requireActivity(),
                message ?: "Đã có lỗi xảy ra...",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * These getters read the EditText each time they are accessed, so performValidate and the
     * watchers see the text as it is at that moment and not a cached copy.
     */
    private val currentPassword: String
        get() = edtPassword.text.toString()

    private val currentRepeatPassword: String
        get() = edtRepeatPassword.text.toString()

    private val email: String
        get() = edtEmail.text.toString()

    /**
     * With true, HideReturnsTransformationMethod shows the characters and the icon is set to
     * LEVEL_SHOW; with false, PasswordTransformationMethod masks them and the icon is set to
     * LEVEL_NOT_SHOW; the flag is stored last so the next tap flips it.
     */
    private fun switchRevealingRepeatPasswordField(isRevealed: Boolean) {
        if (!isRevealed) {
            ivToggleRepeatPassword.setImageLevel(LEVEL_NOT_SHOW)
            edtRepeatPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            ivToggleRepeatPassword.setImageLevel(LEVEL_SHOW)
            edtRepeatPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        revealRepeatPasswordInput = isRevealed
    }

    /**
     * This mirrors switchRevealingRepeatPasswordField for the main password field, using its own
     * icon and its own flag.
     */
    private fun switchRevealingPasswordField(isRevealed: Boolean) {
        if (!isRevealed) {
            ivTogglePassword.setImageLevel(LEVEL_NOT_SHOW)
            edtPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            ivTogglePassword.setImageLevel(LEVEL_SHOW)
            edtPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        revealPasswordInput = isRevealed
    }

    /**
     * These interface overrides pass the message straight to the matching error TextView; the API
     * error handler and the presenter reach the fields only through them.
     */
    override fun switchEmailValidateError(invalid: String?) {
        tvMsgErrorEmail.showErrorMessage(invalid)
    }

    override fun switchRepeatPasswordValidateError(invalid: String?) {
        tvMsgErrorRepeatPassword.showErrorMessage(invalid)
    }

    override fun switchPasswordValidateError(invalid: String?) {
        tvMsgErrorPassword.showErrorMessage(invalid)
    }

    companion object {
        @JvmStatic
        fun newInstance() = UpdatePasswordFragment()

    }
}
