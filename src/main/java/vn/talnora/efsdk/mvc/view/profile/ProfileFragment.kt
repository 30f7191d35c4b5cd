/*
 * Shows the stored account's username and routes the user onward. initView binds the rows and
 * icons, fills both labels from LocalDataManager and wires each tap to a navigation or dialog
 * method of IProfileFragment. Both rows open a new non-cancelable fragment through
 * navigateFragment, the back icon dismisses this one, and the edit icon shows a username dialog
 * that is built lazily. ProfilePresenter receives this fragment as its view.
 */
package vn.talnora.efsdk.mvc.view.profile

import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView

import vn.talnora.efsdk.R
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.presenter.profile.IProfilePresenter
import vn.talnora.efsdk.mvc.presenter.profile.ProfilePresenter
import vn.talnora.efsdk.mvc.view.BaseFragment
import vn.talnora.efsdk.mvc.view.authorize_account.AuthorizeAccountFragment
import vn.talnora.efsdk.mvc.view.dialog.DialogUpdateUsername
import vn.talnora.efsdk.mvc.view.password.update.UpdatePasswordFragment

class ProfileFragment : BaseFragment<IProfilePresenter>(), IProfileFragment {

    companion object {
        fun newInstance() = ProfileFragment()
    }

    private lateinit var trChangePassword: TableRow
    private lateinit var trAuthorizeAccount: TableRow
    private lateinit var tvUsername: TextView
    private lateinit var tvFullUsername: TextView
    /**
     * Built on the first tap rather than at creation, so requireContext runs while the fragment is
     * attached; with no stored account the value is null, stays cached as null, and later taps
     * show nothing.
     */
    private val dialog by lazy {
        val account = LocalDataManager.getAccountFromList()
        account?.let { DialogUpdateUsername(requireContext(), it.userName).apply {
            this.setCanceledOnTouchOutside(true)
        }}
    }

    override fun getPresent(): IProfilePresenter {
        return ProfilePresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_profile
    }

    override fun initView() {
        trChangePassword = findViewById(R.id.tr_change_password)
        trAuthorizeAccount = findViewById(R.id.tr_authorize_account)
        tvUsername = findViewById(R.id.tv_account)
        tvFullUsername = findViewById(R.id.tv_full_account)

        trChangePassword.setOnClickListener {
            navigateToChangePasswordFragment()
        }
        trAuthorizeAccount.setOnClickListener {
            navigateToAuthorizeAccountFragment()
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_update_username).setOnClickListener {
            openDialogUpdateUsername()
        }

        // A missing account yields a null userName, which setUpUsername ignores.
        val accountUsername = LocalDataManager.getAccountFromList()?.userName
        setUpUsername(accountUsername)
    }

    private fun setUpUsername(accountUsername: String?) {
        // On null both labels keep the layout's text; otherwise the short label gets the bare name
        // and the long one gets the name after a fixed label prefix.
        accountUsername?.let {
            tvUsername.text = it
            tvFullUsername.text = "Tài khoản: $it"
        }
    }

    override fun navigateToChangePasswordFragment() {
        val fragment = UpdatePasswordFragment.newInstance()
        // Set before navigateFragment receives the instance, so the new screen starts out
        // non-cancelable.
        fragment.isCancelable = false
        navigateFragment(fragment)
    }

    override fun navigateToAuthorizeAccountFragment() {
        val fragment = AuthorizeAccountFragment.newInstance()
        fragment.isCancelable = false
        navigateFragment(fragment)
    }

    override fun openDialogUpdateUsername() {
        dialog?.show()
    }


}
