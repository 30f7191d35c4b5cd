package vn.talnora.efsdk.network.service

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import vn.talnora.efsdk.mvc.model.request.AuthorizeAccountRequest
import vn.talnora.efsdk.mvc.model.request.UpdateUsernameRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.UpdateUsernameResponse

/**
 * Account endpoints that need the user's token (sent by Network as the Authorization header).
 */
interface UserService {

    // POST /identify-verification
    @Headers("Content-Type:application/json")
    @POST("identify-verification")
    fun identifyVerification(@Body body: AuthorizeAccountRequest): Call<BaseAuthResponse>

    // POST /update-username
    @Headers("Content-Type:application/json")
    @POST("update-username")
    fun updateUserName(@Body body: UpdateUsernameRequest): Call<UpdateUsernameResponse>
}
