/*
 * Base for dialogs styled with R.style.dialog_theme: onCreate removes the title, sets the subclass
 * layout, then runs initView once the views exist.
 */
package vn.talnora.efsdk.mvc.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import vn.talnora.efsdk.R

abstract class BaseDialog(context: Context) : Dialog(context, R.style.dialog_theme) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId())
        initView()
    }

    abstract fun initView()
    abstract fun getLayoutId(): Int

    /**
     * The cast to G is unchecked, so G must match the real type of the view with that id.
     */
    fun <G: View> findViewById(idView: Int, event: View.OnClickListener?): G {
        val idViewObject: View = findViewById<View>(idView)
        event?.let {
            idViewObject.setOnClickListener(it)
        }
        return idViewObject as G
    }

}
