/*
 * Wraps a platform Dialog styled for the bottom of the screen with setters that each return the
 * same instance, so content, height, cancel rules and showing can be chained; getView finds
 * children in whichever content view was set last.
 */
package com.jallezo.warehouse.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.jallezo.warehouse.R

class BottomDialog(context: Context):Dialog(context, R.style.ButtomDialogTheme) {

    private var dialogView:View = View(context)

    fun setLayoutId(layoutId:Int): BottomDialog{
        dialogView = View.inflate(context,layoutId,null)
        setContentView(dialogView)
        return this
    }
    fun setLayoutView(view:View): BottomDialog {
        dialogView = view
        setContentView(dialogView)
        return this
    }
    /**
     * Needs a non-null window or the !! throws; pins it to the bottom at full width, with height
     * in pixels or a LayoutParams constant.
     */
    fun setDialogHeight(height: Int):BottomDialog{
        // 初始化 Window
        window!!.setGravity(Gravity.BOTTOM);
        //设置 window 动画
        window!!.setWindowAnimations(R.style.main_menu_animStyle);
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        return this
    }
    fun setCancelable_(bool: Boolean):BottomDialog{
        setCancelable(bool)
        return this
    }
    fun setCanceledOnTouchOutside_(bool: Boolean):BottomDialog{
        setCanceledOnTouchOutside(bool)
        return this
    }
    fun showDialog():BottomDialog{
        show()
        return this
    }

    fun <T:View?> getView(id:Int):T{
        return findViewById(id);
    }
}
