/*
 * Models a device reply whose nullable data reuses the DeviceRequest shape.
 */
package vn.talnora.efsdk.mvc.model.response

import vn.talnora.efsdk.mvc.model.request.DeviceRequest

data class DeviceResponse(
    val code:Int,
    val message:String,
    val data: DeviceRequest?)
