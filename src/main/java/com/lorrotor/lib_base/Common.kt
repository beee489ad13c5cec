package com.lorrotor.lib_base

import android.util.Log

/**
 * Null or empty. Callers trim where blanks must count as empty.
 */
fun textIsEmpty(s: CharSequence?): Boolean = s.isNullOrEmpty()

fun logg(msg: String) {
    Log.d("lib_base", msg)
}
