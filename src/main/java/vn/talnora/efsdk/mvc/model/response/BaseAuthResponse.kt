/*
 * Models an auth reply; its nullable data may carry a nullable list of field errors.
 */
package vn.talnora.efsdk.mvc.model.response

data class BaseAuthResponse(
    var code: Int,
    var message: String,
    var data: Data?
) {
    data class Data(
        val errors: ArrayList<Error>?,
    )

    data class Error(
        val field: String,
        val message: String
    )
}
