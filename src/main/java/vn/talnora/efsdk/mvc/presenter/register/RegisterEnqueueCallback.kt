package vn.talnora.efsdk.mvc.presenter.register

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.network.ApiUtil

/**
 * Hands a register response to RegisterSimplyCallback, and a transport failure to the callback as
 * a common error.
 */
class RegisterEnqueueCallback(
    private val onFinalResponse: (Call<BaseAuthResponse>, Response<BaseAuthResponse>) -> Unit,
    private val callback: (response: BaseAuthResponse?, error: BaseAuthResponse?) -> Unit
) : Callback<BaseAuthResponse> {
    override fun onResponse(call: Call<BaseAuthResponse>, response: Response<BaseAuthResponse>) {
        onFinalResponse(call, response)
    }

    override fun onFailure(call: Call<BaseAuthResponse>, t: Throwable?) {
        callback(null, ApiUtil.createCommonError(t?.message))
    }
}
