/*
 * Contract for the update-username dialog: one check over all four fields, then a request
 * reporting login data and a string, or an error text.
 */
package vn.talnora.efsdk.mvc.presenter.update_user_name

import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.presenter.Presenter

interface IUpdateUserNamePresenter : Presenter {
    fun validate(userName: String, email: String, password: String, confirmPassword: String): Boolean
    fun requestUpdateUserName(
        userName: String,
        email: String,
        password: String,
        onSuccess: (LoginResponse.DataLogin, String) -> Unit,
        onError: (String) -> Unit
    )
}
