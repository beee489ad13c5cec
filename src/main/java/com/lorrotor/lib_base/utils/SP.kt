package com.lorrotor.lib_base.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value store over one SharedPreferences file.
 */
class SP private constructor(private val appContext: Context) {

    private val sp: SharedPreferences = appContext.getSharedPreferences("sp_data", Context.MODE_PRIVATE)

    fun getString(key: String): String? = sp.getString(key, null)

    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    /**
     * -1 when nothing is stored, so a missing identity or id matches no real value.
     */
    fun getInt(key: String): Int = sp.getInt(key, -1)

    /**
     * Stores a String, Boolean or Int; other types are ignored.
     */
    fun putValue(key: String, value: Any) {
        val editor = sp.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
        }
        editor.apply()
    }

    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    companion object {
        @Volatile
        private var instance: SP? = null

        /**
         * Kept per application context: a new one is made when the application changes.
         */
        fun getInstance(context: Context): SP {
            val appContext = context.applicationContext ?: context
            return instance?.takeIf { it.appContext === appContext } ?: SP(appContext).also { instance = it }
        }
    }
}
