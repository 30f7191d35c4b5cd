package vn.talnora.efsdk.mvc.presenter.password.update

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.UpdatePasswordResponse
import vn.talnora.efsdk.network.RequestWithAuthCallback

/**
 * Hands an update-password response to onFinalResponse, and a transport failure to the callback
 * as a common error.
 */
class UpdatePasswordEnqueueCallback(
    onFinalResponse: (Call<UpdatePasswordResponse>, Response<UpdatePasswordResponse>) -> Unit,
    callback: (response: UpdatePasswordResponse?, json: BaseAuthResponse?) -> Unit
) : Callback<UpdatePasswordResponse> by RequestWithAuthCallback({ callback(null, it) }, onFinalResponse)
