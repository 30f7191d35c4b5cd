/*
 * A base dialog fragment: onCreateDialog inflates the subclass layout, creates its presenter and
 * calls initView, then wraps the view in an AlertDialog. The lateinit fields are filled there, so
 * findViewById, snackbar and the onResume sizing only work afterwards. Other helpers show alerts
 * or toasts, or replace this dialog with another on the host activity.
 */
package vn.talnora.efsdk.mvc.view

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import kotlin.math.roundToInt
import vn.talnora.efsdk.mvc.activities.BaseActivity
import vn.talnora.efsdk.mvc.presenter.Presenter

abstract class BaseFragment<T : Presenter> : DialogFragment() {

    protected var lastInstanceState: Bundle? = null
    /**
     * Set in onCreateDialog, like contextActivity and rootView; reading any of the three earlier
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var presenter: T
    protected lateinit var contextActivity: Activity
    protected lateinit var rootView: View

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun getPresent(): T

    companion object {
        const val LEVEL_SHOW = 1
        const val LEVEL_NOT_SHOW = 0
        const val PERCENT_WIDTH = 0.80
    }

    // Dialogs of this SDK are never cancelable, whatever the caller asks for
    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        rootView = activity!!.layoutInflater.inflate(getLayoutId(),null)
        contextActivity = activity!!
        // presenter and rootView must be set before initView, since subclasses look up views and
        // wire click handlers that use the presenter there.
        presenter = getPresent()
        initView()
        return AlertDialog.Builder(activity).setView(rootView).create()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        val window = dialog.window
        val size = Point()

        val display = window?.windowManager?.defaultDisplay
        display?.getSize(size)

        var width = size.x

        // 350dp wide, but at most PERCENT_WIDTH of the screen width
        width = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350f, contextActivity.resources.displayMetrics).roundToInt()).coerceAtMost((width * PERCENT_WIDTH).roundToInt())
        // Example: a 1080 px screen at density 3 gives 350dp = 1050 px against 80% = 864 px, so
        // the width is 864; a 1440 px screen at density 2 gives 700 against 1152, so 700.
        window?.setLayout(width,WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
        super.onResume()
    }


    /**
     * Kotlin already derives getContextActivity from the property; the JVM name avoids a signature
     * clash, as it does for the two getters below.
     */
    @JvmName("contextActivityOf")
    protected fun getContextActivity(): Activity = contextActivity

    @JvmName("rootViewOf")
    protected fun getRootView(): View = rootView

    @JvmName("presenterOf")
    protected fun getPresenter(): T = presenter

    protected fun requireActivity(): Activity {
        return activity
    }

    protected fun requireContext(): Context {
        return context
    }

    protected fun snackbar(view: View?, msg: String) {
        AlertDialog.Builder(contextActivity)
            .setMessage(msg)
            .setTitle(contextActivity.applicationInfo.loadLabel(contextActivity.packageManager).toString())
            .setPositiveButton("OK", null)
            .show()
    }

    protected fun toast(msg: String) {
        Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show()
    }



    /**
     * T is unchecked, so a mismatched view type fails with ClassCastException where the result is
     * used; with no lambda, any existing listener is kept.
     */
    fun <T : View> findViewById(id: Int, onClick: ((T) -> Unit)? = null): T {
        val view = rootView.findViewById<T>(id)
        onClick?.let {
            view.setOnClickListener {
                onClick.invoke(view)
            }
        }
        return view
    }

    fun <T : View> findViewById(id: Int, onClick: View.OnClickListener): T {
        val view = rootView.findViewById<T>(id)
        view.setOnClickListener(onClick)
        return view
    }

    fun setEditTextToEmpty(editText: EditText)
    {
        editText.setText("")
    }

    fun navigateFragment(fragment: BaseFragment<*>)
    {
        // This dialog is dismissed first, then the new one is shown with its toString as the tag.
        dismiss()
        fragment.show(activity!!.fragmentManager,fragment.toString())
    }

    fun backPrevious()
    {
        activity?.onBackPressed()
    }

    fun getParent(): BaseActivity
    {
        return activity as BaseActivity
    }

    fun showDialogConfirmOneChoice(messageConfirm: String,callback:()->Unit)
    {
        val dialog = AlertDialog.Builder(requireContext()).create()
        dialog.setMessage(messageConfirm)
        // The callback runs before the dialog is dismissed, and setCancelable(false) leaves this
        // button as the only way out.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,"Xác nhận",{dialogInterface, _ ->
            callback()
            dialogInterface.dismiss()
        })
        dialog.setCancelable(false)
        dialog.show()
    }

}
