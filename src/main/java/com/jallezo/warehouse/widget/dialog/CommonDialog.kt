package com.jallezo.warehouse.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes

/**
 * Centred dialog, 85% of the screen wide, whose setters return this, so calls can be chained.
 * The bottom-anchored variant is BottomDialog.
 */
class CommonDialog(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * The window size is set after the content, because setting the content of a floating window
     * resets its size to wrap the content.
     */
    fun setLayoutView(@LayoutRes layoutId: Int): CommonDialog {
        setContentView(layoutId)
        window!!.setGravity(Gravity.CENTER)
        window!!.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.85).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return this
    }

    fun setCancelable_(bool: Boolean): CommonDialog {
        setCancelable(bool)
        return this
    }

    fun showDialog(): CommonDialog {
        show()
        return this
    }
}
