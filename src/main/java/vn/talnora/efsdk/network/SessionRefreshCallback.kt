/*
 * Handles a token-refresh reply. A new access token is stored through LocalDataManager and then
 * passed to onSuccess. A 401 or 404, a reply without a token, or a transport failure goes to
 * onError.
 */
package vn.talnora.efsdk.network

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.RefreshTokenResponse

class SessionRefreshCallback(
        private val onSuccess: (String) -> Unit, private val onError: (BaseAuthResponse) -> Unit
) : Callback<RefreshTokenResponse> {

    override fun onResponse(call: Call<RefreshTokenResponse>, response: Response<RefreshTokenResponse>) {
        val code = response.code()
        // A refused refresh (401 or 404) reports the server's error.
        if ( code == 401 || code == 404) return onError.invoke(ApiUtil.createErrorObj(response.errorBody()))

        // Any missing link, from a null body to a null access_token, falls through to the run
        // block, which uses the HTTP status message; a 500 reply ends here too.
        response.body()?.data?.access_token?.let {
            LocalDataManager.updateJwt(it)
            onSuccess.invoke(it)
        }?: kotlin.run {
            onError.invoke(ApiUtil.createCommonError(response.message()))
        }
    }

    override fun onFailure(call: Call<RefreshTokenResponse>, t: Throwable) {
        onError.invoke(ApiUtil.createCommonError(t.message))
    }
}
