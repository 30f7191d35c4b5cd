/*
 * Profile presenter that only holds its view and adds no behaviour.
 */
package vn.talnora.efsdk.mvc.presenter.profile

import vn.talnora.efsdk.mvc.presenter.PresenterAbs
import vn.talnora.efsdk.mvc.view.profile.IProfileFragment

class ProfilePresenter(callback: IProfileFragment) :
    PresenterAbs<IProfileFragment>(callback), IProfilePresenter
