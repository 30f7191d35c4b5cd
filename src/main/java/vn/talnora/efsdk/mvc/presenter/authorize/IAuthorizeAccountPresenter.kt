/*
 * Contract for the account-authorization screen: one boolean check per field, then a request whose
 * callback takes a BaseAuthResponse and its Data, either nullable.
 */
package vn.talnora.efsdk.mvc.presenter.authorize

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.presenter.Presenter

interface IAuthorizeAccountPresenter : Presenter {
    fun validateIdentifyNumber(identifyNumber: String): Boolean
    fun validateFullName(fullName: String): Boolean
    fun requestAuthorizeAccount(
        identifyNumber: String,
        fullName: String,
        callback: (BaseAuthResponse?, BaseAuthResponse.Data?) -> Unit
    )
}
