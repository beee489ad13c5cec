package com.jallezo.warehouse

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.jallezo.warehouse.mvvm.login.view.LoginActivity
import com.lorrotor.lib_base.utils.SP
import com.lorrotor.lib_network.NetApp
import com.lorrotor.lib_network.common.NetConstant

/**
 * The server's code for a request without a valid login.
 */
private const val NOT_LOGGED_IN = 401

private fun openLogin(context: Context) {
    val intent = Intent(context, LoginActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivity(intent)
}

/**
 * On the not-logged-in code the stored token is dropped and LoginActivity opened as the only page. Any other code
 * does nothing.
 */
fun Context.verifyLogin(code: Int) {
    if (code == NOT_LOGGED_IN) {
        SP.getInstance(this).remove(NetConstant.TOKEN)
        openLogin(this)
    }
}

fun Fragment.verifyLogin(code: Int) {
    (activity ?: context)?.verifyLogin(code)
}

fun verifyLogin(any: Any, code: Int) {
    when (any) {
        is Context -> any.verifyLogin(code)
        is Fragment -> any.verifyLogin(code)
        else -> NetApp.context.verifyLogin(code)
    }
}

/**
 * Runs block when a token is stored, otherwise opens LoginActivity.
 */
fun Context.isLogin(block: () -> Unit) {
    if (textIsEmpty(SP.getInstance(this).getString(NetConstant.TOKEN))) {
        openLogin(this)
    } else {
        block()
    }
}

/**
 * Does nothing while the fragment is not attached.
 */
fun Fragment.isLogin(block: () -> Unit) {
    (activity ?: context)?.isLogin(block)
}
