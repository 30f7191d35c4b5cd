/*
 * A dialog that collects an identity number and a full name, shows clear icons while each field
 * has text, and on submit lets the presenter validate both before sending an authorize request. A
 * success toasts the response message and swaps to a new profile dialog; server errors are shown
 * under the identity field.
 */
package vn.talnora.efsdk.mvc.view.authorize_account

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import vn.talnora.efsdk.R
import vn.talnora.efsdk.mvc.presenter.authorize.AuthorizeAccountPresenter
import vn.talnora.efsdk.mvc.presenter.authorize.IAuthorizeAccountPresenter
import vn.talnora.efsdk.mvc.view.BaseFragment
import vn.talnora.efsdk.mvc.view.profile.ProfileFragment
import vn.talnora.efsdk.utils.Util

class AuthorizeAccountFragment : BaseFragment<IAuthorizeAccountPresenter>(), IAuthorizeAccountFragment {


    private lateinit var edtIdentifyNumber: EditText
    private lateinit var edtFullName: EditText
    private lateinit var ivClearIdentifyNumber: ImageView
    private lateinit var ivClearFullName: ImageView
    private lateinit var tvErrorIdentifyNumber: TextView
    private lateinit var tvErrorFullName: TextView
    private lateinit var tvAuthorize: TextView

    companion object {
        fun newInstance(): AuthorizeAccountFragment {
            return AuthorizeAccountFragment()
        }
    }

    /**
     * Called by BaseFragment.onCreateDialog before initView, so each created dialog gets a new
     * presenter built with this fragment.
     */
    override fun getPresent(): IAuthorizeAccountPresenter {
        return AuthorizeAccountPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_authorize_account
    }

    override fun initView() {
        edtIdentifyNumber = findViewById(R.id.edt_identify)
        edtFullName = findViewById(R.id.edt_full_name)
        ivClearIdentifyNumber = findViewById(R.id.iv_clear_identify)
        ivClearFullName = findViewById(R.id.iv_clear_full_name)
        tvErrorIdentifyNumber = findViewById(R.id.msg_error_identify)
        tvErrorFullName = findViewById(R.id.msg_error_full_name)
        tvAuthorize = findViewById(R.id.tv_authorize)

        // Going back builds a fresh profile dialog and swaps to it rather than popping a back
        // stack.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            val fragment = ProfileFragment.newInstance()
            // The isCancelable setter routes to the overridden setCancelable, which forces false
            // either way.
            fragment.isCancelable = false
            navigateFragment(fragment)
        }

        Util.addSimpleTextWatcher(edtIdentifyNumber) {
            // The value is trimmed, so whitespace-only input keeps the clear icon hidden;
            // INVISIBLE keeps its layout space.
            if (getIdentifyNumber().isBlank()) {
                ivClearIdentifyNumber.visibility = View.INVISIBLE
            } else {
                ivClearIdentifyNumber.visibility = View.VISIBLE
            }
        }

        Util.addSimpleTextWatcher(edtFullName) {
            if (getFullName().isBlank()) {
                ivClearFullName.visibility = View.INVISIBLE
            } else {
                ivClearFullName.visibility = View.VISIBLE
            }
        }

        ivClearFullName.setOnClickListener {
            setEditTextToEmpty(edtFullName)
        }

        ivClearIdentifyNumber.setOnClickListener {
            setEditTextToEmpty(edtIdentifyNumber)
        }

        tvAuthorize.setOnClickListener {
            handleAuthorize()
        }
    }

    private fun handleAuthorize() {
        // Both validations run so that every field shows its own error
        val validateIdentifyNumber = presenter.validateIdentifyNumber(getIdentifyNumber())
        val validateFullName = presenter.validateFullName(getFullName())
        // The request is sent only when both checks pass, using the same trimmed values.
        if (validateIdentifyNumber && validateFullName) {
            // The callback's two arguments are handled independently, so if both are non-null the
            // success path and the error display both run.
            presenter.requestAuthorizeAccount(getIdentifyNumber(), getFullName()) { response, errorData ->
                response?.let {
                    toast(it.message)

                    val fragment = ProfileFragment.newInstance()
                    fragment.isCancelable = false
                    navigateFragment(fragment)
                }
                errorData?.let { data ->
                    data.errors?.let { errorList ->
                        if (errorList.isNotEmpty()) {
                            for (error in errorList) {
                                // Only errors whose field equals the Identity entry's field are
                                // shown; any other field, including the full name, is ignored, as
                                // is an empty or null list.
                                when (error.field) {
                                    IAuthorizeAccountFragment.AuthorizeAccountField.Identity.field -> {
                                        Util.showErrorMessage(tvErrorIdentifyNumber, error.message)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getIdentifyNumber(): String {
        // Trimmed text, read by the watcher, the validation and the request alike.
        return edtIdentifyNumber.text.toString().trim()
    }

    override fun getFullName(): String {
        return edtFullName.text.toString().trim()
    }

    /**
     * Interface hook that shows the given identity validation message through
     * Util.showErrorMessage; the full-name variant below does the same for its own field.
     */
    override fun switchIdentifyNumberValidateError(invalid: String?) {
        Util.showErrorMessage(tvErrorIdentifyNumber, invalid)
    }

    override fun switchFullNameValidateError(invalid: String?) {
        Util.showErrorMessage(tvErrorFullName, invalid)
    }

}
