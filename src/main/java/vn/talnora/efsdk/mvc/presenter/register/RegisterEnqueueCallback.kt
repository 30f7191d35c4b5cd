package vn.talnora.efsdk.mvc.presenter.register

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.network.RequestWithAuthCallback

/**
 * Hands a register response to RegisterSimplyCallback, and a transport failure to the callback as
 * a common error.
 */
class RegisterEnqueueCallback(
    onFinalResponse: (Call<BaseAuthResponse>, Response<BaseAuthResponse>) -> Unit,
    callback: (response: BaseAuthResponse?, error: BaseAuthResponse?) -> Unit
) : Callback<BaseAuthResponse> by RequestWithAuthCallback({ callback(null, it) }, onFinalResponse)
