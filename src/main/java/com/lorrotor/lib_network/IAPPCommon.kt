/*
 * Contract for components set up with an Android Context.
 */
package com.lorrotor.lib_network

import android.content.Context

interface IAPPCommon {
    fun initializa(context:Context)
}
