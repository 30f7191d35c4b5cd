package vn.talnora.efsdk.mvc.view

/**
 * Marker for the screens that a presenter reports to.
 */
interface BaseView
