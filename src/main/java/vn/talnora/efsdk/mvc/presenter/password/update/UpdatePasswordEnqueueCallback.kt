package vn.talnora.efsdk.mvc.presenter.password.update

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.UpdatePasswordResponse
import vn.talnora.efsdk.network.ApiUtil

/**
 * Hands an update-password response to onFinalResponse, and a transport failure to the callback
 * as a common error.
 */
class UpdatePasswordEnqueueCallback(
    private val onFinalResponse: (Call<UpdatePasswordResponse>, Response<UpdatePasswordResponse>) -> Unit,
    private val callback: (response: UpdatePasswordResponse?, json: BaseAuthResponse?) -> Unit
) : Callback<UpdatePasswordResponse> {
    override fun onResponse(call: Call<UpdatePasswordResponse>, response: Response<UpdatePasswordResponse>) {
        onFinalResponse(call, response)
    }

    override fun onFailure(call: Call<UpdatePasswordResponse>, t: Throwable?) {
        callback(null, ApiUtil.createCommonError(t?.message))
    }
}
