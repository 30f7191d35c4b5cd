package vn.talnora.efsdk

/**
 * Implemented by the host app and handed to EFSDK.configure / setListener1.
 */
interface EFSDKInterface
