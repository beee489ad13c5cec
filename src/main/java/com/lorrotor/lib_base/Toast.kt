/*
 * Shows short toasts from a Context or a Fragment. The JvmName keeps the plain Fragment form from
 * clashing with the Fragment extension's identical JVM signature.
 */
package com.lorrotor.lib_base

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun Context.toast(msg: CharSequence) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Does nothing while the fragment is not attached.
 */
fun Fragment.toast(msg: CharSequence) {
    context?.toast(msg)
}

@JvmName("toastFragment")
fun toast(fragment: Fragment, msg: CharSequence) {
    fragment.toast(msg)
}
