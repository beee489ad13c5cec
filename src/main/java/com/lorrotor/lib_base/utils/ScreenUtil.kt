package com.lorrotor.lib_base.utils

import android.content.Context
import android.content.res.Resources

object ScreenUtil {
    /**
     * Screen height in pixels; with no context, the system display's.
     */
    fun getScreenHeight(context: Context?): Int =
        (context?.resources ?: Resources.getSystem()).displayMetrics.heightPixels
}
