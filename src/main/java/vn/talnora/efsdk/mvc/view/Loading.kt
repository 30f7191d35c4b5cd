/*
 * Keeps one non-cancelable loading dialog on screen while any tracked item is in progress: the add
 * that finds the list empty shows it, and the remove that empties the list dismisses it.
 */
package vn.talnora.efsdk.mvc.view

import android.app.AlertDialog
import android.content.Context
import vn.talnora.efsdk.R

class Loading<T : Enum<*>>(private var context: Context, private val title: String, val message: String ) {

    private val bodyDialog: AlertDialog by lazy {
        val builder = AlertDialog.Builder(context)
        builder.setView(R.layout.dialog_loading)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.create().also { it.setCancelable(false) }
    }

    private val loadItemList: MutableList<T> = mutableListOf()

    fun add(item: T) {
        val isEmpty = loadItemList.isEmpty()
        loadItemList.add(item)
        if (isEmpty) bodyDialog.show()
    }

    fun remove(item: T) {
        // Removing an item that was never added throws IllegalStateException; an item added twice
        // needs two removes.
        val firstItem = loadItemList.firstOrNull { it == item } ?: error("Đã cố xóa một mục chưa bắt đầu tải" + item.name)
        loadItemList.remove(firstItem)
        if (loadItemList.isEmpty()) bodyDialog.dismiss()
    }
}
