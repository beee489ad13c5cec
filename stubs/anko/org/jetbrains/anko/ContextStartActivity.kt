// Stand-in for Anko (org.jetbrains.anko): Context.startActivity<T>(pairs). Written for this
// project from its callers.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Starts activity [T] with [params] as Intent extras (see AnkoInternals.internalStartActivity).
 */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)
