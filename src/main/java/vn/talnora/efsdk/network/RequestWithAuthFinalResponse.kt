/*
 * Splits a Retrofit response the same way as the plain variant: only status 200 hands the body to
 * onSuccess, and any other code, including 201, sends ApiUtil's error object built from the error
 * body to onError.
 */
package vn.talnora.efsdk.network

import retrofit2.Call
import retrofit2.Response

class RequestWithAuthFinalResponse(
        private val onSuccess: (Any?) -> Unit,
        private val onError: (Any?) -> Unit
) : (Call<Any>, Response<Any>) -> Unit {

    override fun invoke(call: Call<Any>, response: Response<Any>) {
        if (response.isSuccessful && response.code() == 200) {
            @Suppress("UNCHECKED_CAST")
            val t: Any? = try {
                response.body()
            } catch (cast: TypeCastException) {
                cast.printStackTrace()
                error(
                        "response isSuccessful but (response.Body() is null and T is NotNull)\"")
            }
            onSuccess.invoke(t)
            return
        }

        val errorObj = ApiUtil.createErrorObj(response.errorBody())
        onError.invoke(errorObj)
    }
}
