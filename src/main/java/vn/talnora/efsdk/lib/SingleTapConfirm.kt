package vn.talnora.efsdk.lib

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Makes GestureDetector.onTouchEvent report true only for a single tap.
 */
class SingleTapConfirm : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return true
    }
}
