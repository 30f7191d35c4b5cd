/*
 * Adapts a Retrofit response to two callbacks. Status 200 passes the body, which may be null, to
 * onSuccess; any other status has its error body turned into an error object by ApiUtil and sent
 * to onError.
 */
package vn.talnora.efsdk.network

import retrofit2.Call
import retrofit2.Response

class RequestSimplyFinalResponse(
        private val onSuccess: (Any?) -> Unit,
        private val onError: (Any?) -> Unit
) : (Call<Any>, Response<Any>) -> Unit {

    override fun invoke(call: Call<Any>, response: Response<Any>) {

        // Other 2xx codes, such as 201 or 204, also take the error path.
        if (response.isSuccessful && response.code() == 200) {
            @Suppress("UNCHECKED_CAST")
            val t: Any? = try {
                response.body()
            } catch (cast: TypeCastException) {
                cast.printStackTrace()
                error("response isSuccessful but (response.Body() is null and T is NotNull)\n" +
                        "Đặc tả kiểu chung cho CommonCallback phải là Nullable, nhưng nó có thể là Not Null trong code")
            }
            onSuccess.invoke(t)
            return
        }

        val errorObj = ApiUtil.createErrorObj(response.errorBody())
        onError.invoke(errorObj)
    }

}
