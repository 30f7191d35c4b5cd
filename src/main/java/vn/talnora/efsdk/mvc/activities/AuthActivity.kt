/*
 * Builds the login screen that the SDK shows before a user is signed in. BaseActivity's onCreate
 * calls initData and then initView. initData logs a screen_view analytics event. initView looks up
 * four guidelines and, in portrait only, moves them to fixed percentages. It then either hands a
 * stored account to the SDK's login listener or opens the login dialog.
 */
package vn.talnora.efsdk.mvc.activities

import android.content.res.Configuration
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.google.firebase.analytics.FirebaseAnalytics
import com.scottyab.rootbeer.RootBeer
import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.R
import vn.talnora.efsdk.local.LocalDataManager
import vn.talnora.efsdk.mvc.view.login.LoginFragment

class AuthActivity : BaseActivity() {

    private lateinit var guidLineLeft: Guideline
    private lateinit var guidLineRight: Guideline
    private lateinit var guidLineTop: Guideline
    private lateinit var guidLineBottom: Guideline
    private val brightness: Int = 1000

    override fun getLayoutId(): Int {
        return R.layout.activity_auth
    }

    override fun initData() {
        val bundle = Bundle()
        bundle.putString("screen_name", "Màn hình Login")
        bundle.putString("screen_class", "AuthActivity")
        // The safe call skips logging entirely when the SDK holds no analytics instance.
        EFSDK.shared().mFirebaseAnalytics?.logEvent("screen_view", bundle)
    }

    override fun initView() {
        guidLineLeft = findViewById(R.id.guideline3)
        guidLineRight = findViewById(R.id.guideline4)
        guidLineTop = findViewById(R.id.guideline5)
        guidLineBottom = findViewById(R.id.guideline6)
        // Landscape keeps the guideline percentages defined in the layout; only portrait overrides
        // them.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setUpPortrait()
        }
        decideNextView()

    }


    // A saved account is reported straight to the listener; otherwise the login dialog is shown.
    private fun decideNextView() {
        val account = LocalDataManager.getAccountFromList()
        account?.let {
            // Because the elvis tests the result of let, the login dialog still appears when an
            // account exists but loginSuccessListener is null. The second argument is a root check
            // run against the SDK's current context.
            EFSDK.shared().loginSuccessListener?.onLoginSuccess(
                it,
                RootBeer(EFSDK.shared().currentContext).isRooted
            )
        } ?: run {
            LoginFragment.newInstance().show(fragmentManager, "LoginFragment")
        }
    }


    companion object {
        /**
         * Fractions of the parent's width and height. For example, left 0.08 and right 0.92 leave
         * a band 84% wide, and top 0.1 and bottom 0.9 leave 80% of the height.
         */
        const val PORTRAIT_LEFT: Float = 0.08f
        const val PORTRAIT_RIGHT: Float = 0.92f
        const val PORTRAIT_TOP: Float = 0.1f
        const val PORTRAIT_BOTTOM: Float = 0.9f
    }

    override fun getContentId(): Int {
        return R.id.root_view
    }

    private fun setUpPortrait() {
        setLayoutParamGuidLine(guidLineLeft, PORTRAIT_LEFT)
        setLayoutParamGuidLine(guidLineRight, PORTRAIT_RIGHT)
        setLayoutParamGuidLine(guidLineTop, PORTRAIT_TOP)
        setLayoutParamGuidLine(guidLineBottom, PORTRAIT_BOTTOM)
    }

    private fun setLayoutParamGuidLine(guideline: Guideline, valueConstraint: Float) {
        // The cast requires the guideline's parent to be a ConstraintLayout. Setting layoutParams
        // back requests a new layout so the changed percent takes effect.
        val params = guideline.layoutParams as ConstraintLayout.LayoutParams
        params.guidePercent = valueConstraint
        guideline.layoutParams = params
    }



}
