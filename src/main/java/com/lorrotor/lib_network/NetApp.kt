package com.lorrotor.lib_network

import android.content.Context

/**
 * The network component named in AppConfig.COMPONENTS. It keeps the application context for the
 * code that has none of its own, such as CommonInterceptor.
 */
class NetApp : IAPPCommon {

    companion object {
        lateinit var context: Context
    }

    override fun initializa(context: Context) {
        NetApp.context = context.applicationContext ?: context
    }
}
