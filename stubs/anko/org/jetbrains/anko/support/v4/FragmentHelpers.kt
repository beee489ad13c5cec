// Stand-in for Anko (org.jetbrains.anko.support.v4): startActivity<T>(pairs) and toast(message)
// on an androidx Fragment. Written for this project from its callers.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Starts activity [T] from the fragment's activity with [params] as Intent extras.
 */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)

/**
 * Shows [message] as a short toast.
 */
fun Fragment.toast(message: CharSequence) {
    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
}
