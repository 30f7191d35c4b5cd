/*
 * Forgot-password screen: the user types an email, the presenter validates it, and a valid address
 * triggers a forgot-password request wrapped in a loading key. Request failures appear as a toast,
 * while server field errors for the email are shown under the field. The back button closes this
 * screen and opens a fresh login screen.
 */
package vn.talnora.efsdk.mvc.view.password.forgot

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import vn.talnora.efsdk.R
import vn.talnora.efsdk.mvc.presenter.password.forgot.ForgotPasswordPresenter
import vn.talnora.efsdk.mvc.presenter.password.forgot.IForgotPasswordPresenter
import vn.talnora.efsdk.mvc.view.BaseFragment
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.mvc.view.login.LoginFragment
import vn.talnora.efsdk.mvc.view.register.IRegisterFragment
import vn.talnora.efsdk.utils.Util

class ForgotPasswordFragment : BaseFragment<IForgotPasswordPresenter>(), IForgotPasswordFragment {
    private lateinit var edtEmail: EditText
    private lateinit var tvGetPassword: TextView
    private lateinit var ivClearEmail: ImageView
    private lateinit var tvMsgErrorEmail: TextView
    private lateinit var ivBack: ImageView
    /**
     * Built on first use, inside performEmail, so the activity context is fetched only after a
     * click.
     */
    private val loading: Loading<IForgotPasswordFragment.LoadItem> by lazy {
        Loading(
            context = getContextActivity(),
            title = "Lấy lại mật khẩu",
            message = "Đang trong quá trình lấy lại mật khẩu. Xin hãy đợi ..."
        )
    }

    override fun getPresent(): IForgotPasswordPresenter = ForgotPasswordPresenter(this)

    override fun getLayoutId(): Int = R.layout.fragment_forgot_password

    override fun initView() {
        edtEmail = findViewById(R.id.edt_email)
        tvGetPassword = findViewById(R.id.tv_get_password)
        ivClearEmail = findViewById(R.id.iv_clear_email)
        ivBack = findViewById(R.id.iv_back)
        tvMsgErrorEmail = findViewById(R.id.msg_error_email)

        ivClearEmail.setOnClickListener {
            setEditTextToEmpty(edtEmail)
        }

        // Blank text (empty or only spaces) hides the clear icon; any other text shows it.
        Util.addSimpleTextWatcher(edtEmail) {
            if(email.isBlank()) {
                ivClearEmail.visibility = View.INVISIBLE
            } else {
                ivClearEmail.visibility = View.VISIBLE
            }
        }

        tvGetPassword.setOnClickListener {
            performEmail(email = email)
        }

        // Closes this screen before showing a new login screen, which is marked non-cancelable.
        ivBack.setOnClickListener {
            dismiss()
            navigateFragment(
                fragment = LoginFragment.newInstance().apply {
                    isCancelable = false
                }
            )
        }
    }

    private fun performEmail(email: String) {
        // If validation fails, no request is sent and no loading key is added.
        if(getPresenter().validateEmail(email)) {
            loading.add(IForgotPasswordFragment.LoadItem.FORGOT_PASSWORD)
            // The callback's first step clears the loading key, whatever the result.
            getPresenter().requestForgotPassword(email) { error, errors ->
                loading.remove(IForgotPasswordFragment.LoadItem.FORGOT_PASSWORD)
                // A general error wins: its message is toasted and field errors are ignored; only
                // when error is null are field errors examined.
                error?.let {
                    Toast.makeText(requireActivity(), it.message, Toast.LENGTH_SHORT).show()
                } ?: kotlin.run {
                    errors?.let {
                        it.errors?.let { errors ->
                            if(errors.isNotEmpty()) {
                                errors.forEach { fieldError ->
                                    if(fieldError.field == IRegisterFragment.FieldName.Email.field) {
                                        Util.showErrorMessage(tvMsgErrorEmail, fieldError.message)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Read fresh on each access, so a click sends the text present at that moment.
     */
    private val email: String
        get() = edtEmail.text.toString()

    override fun switchEmailValidateError(invalid: String) {
        Util.showErrorMessage(textView = tvMsgErrorEmail, msg = invalid)
    }

    companion object {
        fun newInstance(): ForgotPasswordFragment = ForgotPasswordFragment()
    }
}
