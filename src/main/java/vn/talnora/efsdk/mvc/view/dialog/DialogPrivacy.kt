/*
 * Dialog that shows the page at url in a WebView with JavaScript enabled, loading it whenever
 * initView runs during onCreate.
 */
package vn.talnora.efsdk.mvc.view.dialog

import android.content.Context
import android.webkit.WebView
import vn.talnora.efsdk.R

class DialogPrivacy(
    context: Context,
    private val url: String
)
    : BaseDialog(context) {
    private lateinit var wvPrivacy: WebView

    override fun initView() {
        wvPrivacy = findViewById(R.id.wv_privacy)

        wvPrivacy.settings.javaScriptEnabled = true
        wvPrivacy.loadUrl(url)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_privacy
    }
}
