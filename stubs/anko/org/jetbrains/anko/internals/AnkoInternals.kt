// Stand-in for Anko (org.jetbrains.anko.internals): starting an activity with extras given as
// pairs. Written for this project from its callers.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable

object AnkoInternals {

    /**
     * Starts [activity] with each pair put into the Intent as an extra. Int, Long, String, Boolean
     * and Serializable values are supported; a null value puts nothing, so the reader gets its
     * default (getIntExtra) or null (getSerializableExtra, getStringExtra). From a Context that is
     * not an Activity the activity starts in a new task.
     */
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        for ((key, value) in params) {
            when (value) {
                null -> Unit
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has unsupported type ${value.javaClass.name}")
            }
        }
        if (ctx !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }
}
