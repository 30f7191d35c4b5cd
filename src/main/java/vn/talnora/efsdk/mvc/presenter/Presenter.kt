package vn.talnora.efsdk.mvc.presenter

/**
 * Marker for the presenters that the screens create.
 */
interface Presenter
