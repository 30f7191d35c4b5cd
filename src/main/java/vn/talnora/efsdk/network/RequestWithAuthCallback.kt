package vn.talnora.efsdk.network

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse

/**
 * Hands a response to onFinalResponse, and a transport failure to onError as a common error.
 */
class RequestWithAuthCallback<T>(
        private val onError: (BaseAuthResponse) -> Unit,
        private val onFinalResponse: (Call<T>, Response<T>) -> Unit
) : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        onFinalResponse(call, response)
    }

    override fun onFailure(call: Call<T>, t: Throwable?) {
        onError(ApiUtil.createCommonError(t?.message))
    }
}
