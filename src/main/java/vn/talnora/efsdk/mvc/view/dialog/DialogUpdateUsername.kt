/*
 * Shows a dialog where the user enters a username, email, password and password confirmation, and
 * submits them as a profile update. initView binds the views and wires the clear icons, the reveal
 * toggles and the update button, so it must run before any accessor or listener touches the
 * lateinit fields. On submit, the dialog passes the trimmed field values to the presenter, which
 * validates them and reports each field's result back through the switchResult methods. Only if
 * validation passes does the dialog start the update request. A keyed loading indicator covers the
 * request. On success, the dialog notifies the SDK's profile listener with the old and new names
 * and then closes.
 */
package vn.talnora.efsdk.mvc.view.dialog

import android.content.Context
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.R
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.presenter.update_user_name.IUpdateUserNamePresenter
import vn.talnora.efsdk.mvc.presenter.update_user_name.UpdateUserNamePresenter
import vn.talnora.efsdk.mvc.view.BaseFragment
import vn.talnora.efsdk.mvc.view.Loading
import vn.talnora.efsdk.utils.Util

/**
 * Implements IDialogUpdateUserName so the presenter can push validation results and dismissal back
 * into this dialog.
 */
class DialogUpdateUsername(context: Context, private val userName: String) :
    BaseDialog(context), IDialogUpdateUserName {

    /**
     * Created in initView with this dialog as its view, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: IUpdateUserNamePresenter

    private lateinit var edtUsername: EditText
    private lateinit var edtEmail: EditText
    private lateinit var tvUpdate: TextView
    private lateinit var edtPassword: EditText
    private lateinit var edtConfirmPassword: EditText
    private lateinit var ivClearUsername: ImageView
    private lateinit var ivClearEmail: ImageView
    private lateinit var ivClearPassword: ImageView
    private lateinit var ivClearConfirmPassword: ImageView
    private lateinit var tvMsgErrorUserName: TextView
    private lateinit var tvMsgErrorEmail: TextView
    private lateinit var tvMsgErrorPassword: TextView
    private lateinit var tvMsgErrorConfirmPassword: TextView
    private lateinit var ivTogglePassword: ImageView
    private lateinit var ivToggleConfirmPassword: ImageView
    private lateinit var btClose: ImageView

    /**
     * Both flags start false, which matches the masked transformation applied to both password
     * fields at the end of initView.
     */
    private var revealPasswordInput: Boolean = false
    private var revealConfirmPasswordInput: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.dialog_update_username
    }

    override fun initView() {
        presenter = UpdateUserNamePresenter(this)
        edtUsername = findViewById(R.id.edt_user_name)
        edtEmail = findViewById(R.id.edt_email)
        tvUpdate = findViewById(R.id.tv_update_username)
        edtPassword = findViewById(R.id.edt_password)
        edtConfirmPassword = findViewById(R.id.edt_confirm_password)
        ivClearUsername = findViewById(R.id.iv_clear_user_name)
        ivClearEmail = findViewById(R.id.iv_clear_email)
        ivClearPassword = findViewById(R.id.iv_clear_password)
        ivClearConfirmPassword = findViewById(R.id.iv_clear_confirm_password)
        tvMsgErrorUserName = findViewById(R.id.msg_error_user_name)
        tvMsgErrorEmail = findViewById(R.id.msg_error_email)
        tvMsgErrorPassword = findViewById(R.id.msg_error_password)
        tvMsgErrorConfirmPassword = findViewById(R.id.msg_error_confirm_password)
        ivTogglePassword = findViewById(R.id.iv_toggle_password)
        ivToggleConfirmPassword = findViewById(R.id.iv_toggle_confirm_password)
        btClose = findViewById(R.id.iv_button_close)

        // Each click passes the negated current flag, so the first click reveals the password and
        // the second masks it again.
        ivTogglePassword.setOnClickListener {
            switchRevealingPasswordField(!revealPasswordInput, false)
        }

        ivToggleConfirmPassword.setOnClickListener {
            switchRevealingPasswordField(!revealConfirmPasswordInput, true)
        }

        // The getters trim the text, so a field holding only "   " counts as blank and its clear
        // icon stays hidden; INVISIBLE keeps the icon's layout space so the field does not shift.
        Util.addSimpleTextWatcher(edtUsername) {
            if (currentUserName.isBlank()) {
                ivClearUsername.visibility = View.INVISIBLE
            } else {
                ivClearUsername.visibility = View.VISIBLE
            }
        }

        Util.addSimpleTextWatcher(edtEmail) {
            if (email.isBlank()) {
                ivClearEmail.visibility = View.INVISIBLE
            } else {
                ivClearEmail.visibility = View.VISIBLE
            }
        }

        Util.addSimpleTextWatcher(edtPassword) {
            if (currentPassword.isBlank()) {
                ivClearPassword.visibility = View.INVISIBLE
            } else {
                ivClearPassword.visibility = View.VISIBLE
            }
        }

        Util.addSimpleTextWatcher(edtConfirmPassword) {
            if (currentConfirmPassword.isBlank()) {
                ivClearConfirmPassword.visibility = View.INVISIBLE
            } else {
                ivClearConfirmPassword.visibility = View.VISIBLE
            }
        }

        // Emptying the field makes the watcher's isBlank branch hide this icon again.
        ivClearUsername.setOnClickListener {
            setEditTextToEmpty(edtUsername)
        }

        ivClearEmail.setOnClickListener {
            setEditTextToEmpty(edtEmail)
        }

        ivClearPassword.setOnClickListener {
            setEditTextToEmpty(edtPassword)
        }

        ivClearConfirmPassword.setOnClickListener {
            setEditTextToEmpty(edtConfirmPassword)
        }

        tvUpdate.setOnClickListener {
            // The stored account's name is read before the request so the success callback can
            // report the name before the change; if no account is stored, an empty string is
            // reported.
            val localAccount = LocalDataManager.getAccountFromList()
            val username = localAccount?.userName
            // The confirmation is checked only here and is not sent with the request; a false
            // result means the presenter has already shown the field errors.
            if (presenter.validate(
                    currentUserName,
                    email,
                    currentPassword,
                    currentConfirmPassword
                )
            ) {
                // The item is added before the request and removed in both the success and failure
                // lambdas, so the indicator ends either way.
                loading.add(IDialogUpdateUserName.LoadItem.UPDATE_PROFILE)
                presenter.requestUpdateUserName(
                    currentUserName,
                    email,
                    currentPassword,
                    { _, message ->
                        EFSDK.shared().updateProfileListener?.onUpdateProfileSuccess(
                            username ?: "",
                            currentUserName
                        )
                        loading.remove(IDialogUpdateUserName.LoadItem.UPDATE_PROFILE)
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        onBackPressed()
                    },
                    {
                        loading.remove(IDialogUpdateUserName.LoadItem.UPDATE_PROFILE)
                        Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                    }
                )
            }
        }

        // Both fields start masked, consistent with the reveal flags being false.
        Util.setTranFormationMethodPassword(edtPassword)
        Util.setTranFormationMethodPassword(edtConfirmPassword)

        btClose.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * After the base back handling runs, passing null resets the username, email and password
     * error labels.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Util.showErrorMessage(tvMsgErrorUserName, null)
        Util.showErrorMessage(tvMsgErrorEmail, null)
        Util.showErrorMessage(tvMsgErrorPassword, null)
    }

    /**
     * Each getter reads the live trimmed text on every call, so " bob " reaches the presenter as
     * "bob".
     */
    private val currentPassword: String
        get() = edtPassword.text.toString().trim()

    private val currentConfirmPassword: String
        get() = edtConfirmPassword.text.toString().trim()

    private val email: String
        get() = edtEmail.text.toString().trim()

    private val currentUserName: String
        get() = edtUsername.text.toString().trim()

    private fun setEditTextToEmpty(editText: EditText) {
        editText.setText("")
    }

    /**
     * isConfirm selects which field and icon to change. reveal=true switches to
     * HideReturnsTransformationMethod, which shows the characters; false restores
     * PasswordTransformationMethod masking. The image level swaps the icon's drawable. The new
     * flag is stored so the next toggle click negates it.
     */
    private fun switchRevealingPasswordField(reveal: Boolean, isConfirm: Boolean) {
        if (!isConfirm) {
            if (!reveal) {
                ivTogglePassword.setImageLevel(BaseFragment.LEVEL_NOT_SHOW)
                edtPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                ivTogglePassword.setImageLevel(BaseFragment.LEVEL_SHOW)
                edtPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            revealPasswordInput = reveal
        } else {
            if (!reveal) {
                ivToggleConfirmPassword.setImageLevel(BaseFragment.LEVEL_NOT_SHOW)
                edtConfirmPassword.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            } else {
                ivToggleConfirmPassword.setImageLevel(BaseFragment.LEVEL_SHOW)
                edtConfirmPassword.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            }
            revealConfirmPasswordInput = reveal
        }
    }

    /**
     * The presenter calls these with its per-field result, which is forwarded unchanged to the
     * matching error label.
     */
    override fun switchResultValidateEmail(resultValidateEmail: String?) {
        Util.showErrorMessage(tvMsgErrorEmail, resultValidateEmail)
    }

    override fun switchResultValidateUserName(resultValidateUserName: String?) {
        Util.showErrorMessage(tvMsgErrorUserName, resultValidateUserName)
    }

    override fun switchResultValidatePassword(resultValidatePassword: String?) {
        Util.showErrorMessage(tvMsgErrorPassword, resultValidatePassword)
    }

    override fun switchResultValidateConfirmPassword(resultValidateConfirmPassword: String?) {
        Util.showErrorMessage(tvMsgErrorConfirmPassword, resultValidateConfirmPassword)
    }

    /**
     * Lets the presenter close the dialog directly with dismiss, which skips the error reset in
     * onBackPressed.
     */
    override fun hideDialog() {
        dismiss()
    }

    /**
     * The indicator is built lazily on first use from the dialog's context. A single instance
     * serves both add and remove, so the keyed item is tracked on the same object.
     */
    private val loading: Loading<IDialogUpdateUserName.LoadItem> by lazy {
        Loading(context, "Cập nhật", "Đang trong quá trình cập nhật. Xin hãy đợi ...")
    }
}
