/*
 * Routes a Retrofit response for a BaseAuthResponse call to one of two callbacks. A response with
 * HTTP status 200 sends its body to callback, with null as the second argument. Any other response
 * has its error body parsed by ApiUtil.createErrorObj, and only that object's data field goes to
 * errorCallback, with null as the first argument.
 */
package vn.talnora.efsdk.mvc.presenter.password.forgot

import retrofit2.Call
import retrofit2.Response
import vn.talnora.efsdk.mvc.model.response.BaseAuthResponse
import vn.talnora.efsdk.network.ApiUtil

class ForgotPasswordSimplyCallback(
    private val callback: (response: BaseAuthResponse?, json: Any?) -> Unit,
    private val errorCallback: (response: BaseAuthResponse?, json: Any?) -> Unit
) : (Call<BaseAuthResponse>, Response<BaseAuthResponse>) -> Unit {

    override operator fun invoke(
        call: Call<BaseAuthResponse>,
        response: Response<BaseAuthResponse>
    ) {
        // isSuccessful accepts any 2xx status, but the extra check means a 201 or 204 still takes
        // the error branch.
        if (response.isSuccessful && response.code() == 200) {
            val data = try {
                response.body()
            } catch (e: TypeCastException) {
                e.printStackTrace()
                // The exception is rethrown, not reported, so it reaches whoever invoked this
                // handler instead of either callback.
                throw IllegalStateException(
                    "response isSuccessful but (response.Body() is null and T is NotNull)\n" +
                            "Đặc tả kiểu chung cho CommonCallback phải là Nullable, nhưng nó có thể là Not Null trong code"
                )
            }
            callback.invoke(data, null)
        } else {
            val responseErr =
                ApiUtil.createErrorObj(response.errorBody())
            errorCallback.invoke(null, responseErr.data)
        }
    }
}
