package vn.talnora.efsdk.mvc.presenter

import vn.talnora.efsdk.mvc.view.BaseView

/**
 * Holds the view that a presenter reports to.
 */
abstract class PresenterAbs<V : BaseView>(val view: V) : Presenter {
    @JvmName("viewOf")
    fun getView(): V = view
}
