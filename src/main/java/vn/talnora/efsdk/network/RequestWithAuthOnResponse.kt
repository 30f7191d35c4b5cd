package vn.talnora.efsdk.network

import retrofit2.Call
import retrofit2.Response

import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse

/**
 * Runs after a refresh with the new JWT and replays the request through a client of the service
 * interface that sends it.
 */
class RequestWithAuthOnResponse(
        private val endpoint: ApiUtil.Endpoint,
        private val service: Class<out Any>,
        private val request: (Any) -> Call<Any>,
        private val onError: (BaseAuthResponse) -> Unit,
        private val onFinalResponse: (Call<Any>, Response<Any>) -> Unit
) : (String) -> Unit {

    override fun invoke(newJwt: String) {
        // A new client is built for each call, because the token is fixed into its interceptor.
        val apiService = Network
                .invoke(endpoint.baseUrl,newJwt)
                .create(service)

        val call = request.invoke(apiService)

        call.enqueue(
                RequestWithAuthCallback(
                        onError,
                        onFinalResponse
                )
        )
    }
}
