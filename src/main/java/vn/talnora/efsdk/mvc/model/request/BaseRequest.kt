/*
 * Common base adding the SDK package name and platform to request models.
 */
package vn.talnora.efsdk.mvc.model.request

import vn.talnora.efsdk.EFSDK

open class BaseRequest {
    /**
     * Read from EFSDK.shared() each time a request is constructed.
     */
    var adnx_appid: String? = EFSDK.shared().efPackageName
    var platform: String = "android"
}
