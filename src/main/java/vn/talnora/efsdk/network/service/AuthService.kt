/*
 * Declares the authentication endpoints as a Retrofit interface, so each call is a POST to a path
 * resolved against the Retrofit instance's base URL. Each method returns an unexecuted Call, which
 * the caller must run with execute or enqueue, and each sends the JSON Content-Type header.
 * Request bodies are serialized, and responses parsed, by whichever converter that Retrofit
 * instance uses.
 */
package vn.talnora.efsdk.network.service

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import vn.talnora.efsdk.mvc.model.request.ForgotPasswordRequest
import vn.talnora.efsdk.mvc.model.request.LoginRequest
import vn.talnora.efsdk.mvc.model.request.RegisterRequest
import vn.talnora.efsdk.mvc.model.request.SocialLoginRequest
import vn.talnora.efsdk.mvc.model.request.UpdatePasswordRequest
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.mvc.model.response.LoginResponse
import vn.talnora.efsdk.mvc.model.response.RefreshTokenResponse
import vn.talnora.efsdk.mvc.model.response.SocialLoginResponse
import vn.talnora.efsdk.mvc.model.response.UpdatePasswordResponse

/**
 * refreshToken takes no body or parameters, so nothing in this interface supplies the token being
 * refreshed. register and forgotPassword both parse into BaseAuthResponse.
 */
interface AuthService {

    // POST /refresh
    @Headers("Content-Type:application/json")
    @POST("refresh")
    fun refreshToken(): Call<RefreshTokenResponse>

    // POST /socialite/login
    @Headers("Content-Type:application/json")
    @POST("socialite/login")
    fun socialLogin(@Body body: SocialLoginRequest): Call<SocialLoginResponse>

    // POST /login
    @Headers("Content-Type:application/json")
    @POST("login")
    fun login(@Body body: LoginRequest): Call<LoginResponse>

    // POST /register
    @Headers("Content-Type:application/json")
    @POST("register")
    fun register(@Body body: RegisterRequest): Call<BaseAuthResponse>

    // POST /forgot-password
    @Headers("Content-Type:application/json")
    @POST("forgot-password")
    fun forgotPassword(@Body body: ForgotPasswordRequest): Call<BaseAuthResponse>

    // POST /update-password
    @Headers("Content-Type:application/json")
    @POST("update-password")
    fun updatePassword(@Body body: UpdatePasswordRequest): Call<UpdatePasswordResponse>
}
