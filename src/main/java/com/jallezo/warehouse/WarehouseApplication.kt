package com.jallezo.warehouse

import android.app.Application
import com.jallezo.warehouse.config.AppConfig
import com.lorrotor.lib_network.IAPPCommon

/**
 * Runs each component named in AppConfig.COMPONENTS through IAPPCommon.initializa, so that
 * NetApp.context is set before the first request.
 */
class WarehouseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        for (name in AppConfig.COMPONENTS) {
            (Class.forName(name).getDeclaredConstructor().newInstance() as IAPPCommon).initializa(this)
        }
    }
}
