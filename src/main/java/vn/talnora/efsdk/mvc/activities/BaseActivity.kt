/*
 * Serves as the base for the SDK's activities and fixes their startup order: theme, close
 * animations, content view, initData, then initView. The close animation ids are read once from
 * the theme and reused by finish. Back presses finish the activity instead of popping the last
 * remaining back-stack entry. It also provides short toast helpers for text or string resources.
 */
package vn.talnora.efsdk.mvc.activities

import android.os.Bundle
import android.os.PersistableBundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import vn.talnora.efsdk.R

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int
    abstract fun initData()
    abstract fun initView()

    abstract fun getContentId(): Int
    private val stackedActionList: MutableList<() -> Unit> = ArrayList()
    private var closeEnterAnimationId = 0
    private var closeExitAnimationId = 0
    private var lastInstanceState: Bundle? = null

    /*
    Override Methods
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate and setContentView so the dialog theme applies.
        // setCloseAnimation reads its animations from this same theme.
        setTheme(R.style.dialog_theme)
        super.onCreate(savedInstanceState)
        setCloseAnimation()
        lastInstanceState = savedInstanceState
        setContentView(getLayoutId())
        initData()
        initView()
        // Applied after initView. FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen
        // bounds.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );

    }

    /**
     * This overload only reloads the close animations. Theme, content and init calls happen only
     * in the single-argument onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        setCloseAnimation()
    }

    override fun onResume() {
        super.onResume()
        for (function in stackedActionList) {
            function.invoke()
            stackedActionList.remove(function)
        }
    }

    override fun finish() {
        // Must run before super.finish so the transition uses the theme's close animations. An id
        // of 0 means no animation.
        overridePendingTransition(closeEnterAnimationId, closeExitAnimationId)
        super.finish()
    }

    protected fun showNotify(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    protected fun showNotify(text: Int) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val TAG = "BaseActivity"
    }

    override fun onBackPressed() {
        // With one entry the activity closes instead of popping its last fragment. With two, the
        // top entry is popped.
        if (supportFragmentManager.backStackEntryCount == 1) finish()
        else super.onBackPressed()
    }

    /*
    Utility
     */
    private fun setCloseAnimation() {
        // Two-step lookup: first the theme's windowAnimationStyle resource, then the close enter
        // and exit attributes inside that style. Each defaults to 0 when missing, and each
        // TypedArray is recycled after reading.
        var array = theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowAnimationStyle))
        val windowAnimationStyle = array.getResourceId(0, 0)
        array.recycle()


        array = theme.obtainStyledAttributes(
            windowAnimationStyle,
            intArrayOf(
                android.R.attr.activityCloseEnterAnimation,
                android.R.attr.activityCloseExitAnimation
            )
        )
        closeEnterAnimationId = array.getResourceId(0, 0)
        closeExitAnimationId = array.getResourceId(1, 0)
        array.recycle()
    }


}
