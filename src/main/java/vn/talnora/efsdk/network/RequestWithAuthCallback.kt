package vn.talnora.efsdk.network

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse

/**
 * Hands a response to onFinalResponse, and a transport failure to onError as a common error.
 */
class RequestWithAuthCallback(
        private val onError: (BaseAuthResponse) -> Unit,
        private val onFinalResponse: (Call<Any>, Response<Any>) -> Unit
) : Callback<Any> {
    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        onFinalResponse(call, response)
    }

    override fun onFailure(call: Call<Any>, t: Throwable?) {
        onError(ApiUtil.createCommonError(t?.message))
    }
}
