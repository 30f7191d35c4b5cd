package vn.talnora.efsdk.network.service

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import vn.talnora.efsdk.mvc.model.request.DeviceRequest
import vn.talnora.efsdk.mvc.model.response.DeviceResponse

/**
 * The user's devices; both calls need the user's token.
 */
interface DeviceService {

    // POST /devices
    @Headers("Content-Type:application/json")
    @POST("devices")
    fun registerDevice(@Body body: DeviceRequest): Call<DeviceResponse>

    // DELETE /devices/{device_uuid}
    @Headers("Content-Type:application/json")
    @DELETE("devices/{device_uuid}")
    fun deleteDevice(@Path("device_uuid") deviceUuid: String): Call<DeviceResponse>
}
