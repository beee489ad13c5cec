package com.jallezo.warehouse

import android.content.Context
import android.util.Log
import com.lorrotor.lib_base.utils.SP
import com.lorrotor.lib_network.NetApp
import com.lorrotor.lib_network.common.NetConstant

private const val TAG = "warehouse"

/**
 * Debug log line under one fixed tag.
 */
fun logg(msg: String) {
    Log.d(TAG, msg)
}

/**
 * Debug log line prefixed with the caller's class name.
 */
fun logg(any: Any, msg: String) {
    Log.d(TAG, "${any.javaClass.simpleName}: $msg")
}

/**
 * Code 0 is the server's success code.
 */
fun isSuccess(code: Int): Boolean = code == 0

fun isSuccess(any: Any, code: Int): Boolean = isSuccess(code)

/**
 * Null or empty. Callers trim where blanks must count as empty.
 */
fun textIsEmpty(s: CharSequence?): Boolean = s.isNullOrEmpty()

fun textIsEmpty(any: Any, s: CharSequence?): Boolean = textIsEmpty(s)

/**
 * Null or size 0. The receiver is only there so the call works in any scope.
 */
fun Any.listIsEmpty(list: Collection<*>?): Boolean = list.isNullOrEmpty()

/**
 * The identity stored at login: 1 main account, 0 sub-account, -1 when none is stored.
 */
fun identity(c: Context): Int = SP.getInstance(c).getInt(NetConstant.IDENTITY)

@JvmName("identityOfContext")
fun Context.identity(): Int = identity(this)

/**
 * The current account's id stored at login under the key "id", -1 when none is stored.
 */
fun id(c: Context): Int = SP.getInstance(c).getInt("id")

/**
 * Drops everything stored at login.
 */
fun cleanToken() {
    SP.getInstance(NetApp.context).run {
        remove(NetConstant.TOKEN)
        remove(NetConstant.IDENTITY)
        remove("id")
    }
}
