/*
 * Sends the update-password request once a new JWT is available. Each invocation builds a fresh
 * Network client from the endpoint's base URL and the given token, then enqueues the stored
 * request. The result goes to UpdatePasswordEnqueueCallback, together with onFinalResponse and the
 * caller's callback.
 */
package vn.talnora.efsdk.mvc.presenter.password.update

import retrofit2.Call
import retrofit2.Response
import vn.talnora.efsdk.mvc.model.request.UpdatePasswordRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.UpdatePasswordResponse
import vn.talnora.efsdk.network.ApiUtil
import vn.talnora.efsdk.network.Network
import vn.talnora.efsdk.network.service.AuthService

/**
 * call api khi có jwt mới
 */
class UpdatePasswordWithJwtLambda(
    private val endpoint: ApiUtil.Endpoint,
    private val onFinalResponse: (Call<UpdatePasswordResponse>, Response<UpdatePasswordResponse>) -> Unit,
    private val updatePasswordRequest: UpdatePasswordRequest,
    private val callback: (response: UpdatePasswordResponse?, json: BaseAuthResponse?) -> Unit
) : (String) -> Unit {
    override fun invoke(newJwt: String) {
        // The same UpdatePasswordRequest instance is sent on every invocation, and only the token
        // changes.
        Network(endpoint.baseUrl, newJwt).create(AuthService::class.java)
            .updatePassword(updatePasswordRequest)
            .enqueue(
                UpdatePasswordEnqueueCallback(onFinalResponse, callback)
            )
    }
}
