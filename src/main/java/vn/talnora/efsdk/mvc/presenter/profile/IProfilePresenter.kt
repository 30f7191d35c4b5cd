/*
 * Marker contract for the profile presenter, adding nothing to Presenter.
 */
package vn.talnora.efsdk.mvc.presenter.profile

import vn.talnora.efsdk.mvc.presenter.Presenter

interface IProfilePresenter : Presenter
