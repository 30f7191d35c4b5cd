/*
 * Profile screen's navigation: change password, authorize account, update-username dialog.
 */
package vn.talnora.efsdk.mvc.view.profile

import vn.talnora.efsdk.mvc.view.BaseView

interface IProfileFragment : BaseView {
    fun navigateToChangePasswordFragment()
    fun navigateToAuthorizeAccountFragment()
    fun openDialogUpdateUsername()
}
