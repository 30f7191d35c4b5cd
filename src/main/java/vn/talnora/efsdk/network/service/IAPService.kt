/*
 * Retrofit declaration of receipt verification: posts a VerifyReceiptRequest as JSON to
 * verify-receipt, relative to the base URL the Retrofit instance was built with.
 */
package vn.talnora.efsdk.network.service

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import vn.talnora.efsdk.mvc.model.request.VerifyReceiptRequest
import vn.talnora.efsdk.mvc.model.response.VerifyReceiptResponse

interface IAPService {

    // POST /verify-receipt
    @Headers("Content-Type:application/json")
    @POST("verify-receipt")
    fun verifyReceipt(@Body body: VerifyReceiptRequest): Call<VerifyReceiptResponse>
}
