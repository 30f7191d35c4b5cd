/*
 * Hosts one of two SDK screens, chosen by the Mode stored in the launch intent. Callers use
 * createIntent, which puts the mode in as a serializable extra, and initView reads it lazily and
 * passes control to EFSDK.
 */
package vn.talnora.efsdk.mvc.activities

import android.content.Context
import android.content.Intent
import vn.talnora.efsdk.EFSDK
import vn.talnora.efsdk.R

internal class SingleActivity : BaseActivity() {
    companion object {
        private const val MODE = "SingleActivityMode"
        fun createIntent(context: Context, mode: Mode): Intent {
            val intent = Intent(context, SingleActivity::class.java)
            intent.putExtra(MODE, mode)
            return intent
        }
    }

    enum class Mode { PROFILE, UPDATE_PROFILE }

    /**
     * Read on first access in initView. The cast throws if the activity is started without the
     * extra that createIntent adds.
     */
    private val mode: Mode by lazy { intent.getSerializableExtra(MODE) as Mode }

    override fun getLayoutId(): Int = R.layout.activity_single

    override fun initData() {
    }

    override fun initView() {
        when (this.mode) {
            Mode.PROFILE -> {
                EFSDK.showProfile(this)
                    }
            Mode.UPDATE_PROFILE -> {
                // Passes along the update-profile listener held on the shared EFSDK instance.
                EFSDK.showUpdateProfile(this, EFSDK.shared().updateProfileListener)
                    }
        }
    }

    override fun getContentId(): Int = R.id.root_view_single
}
