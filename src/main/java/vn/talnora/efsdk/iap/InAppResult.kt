/*
 * Carries one purchase outcome; each instance without an order gets its own
 * Util.generateRandomString(48) value.
 */
package vn.talnora.efsdk.iap

import vn.talnora.efsdk.utils.Util

data class InAppResult(val status: Int, val message: String, val product_id: String, val buyPrice: Int = 1000, val order: String = Util.generateRandomString(48))
