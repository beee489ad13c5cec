/*
 * Holds fully qualified component class names in a reassignable array.
 */
package com.jallezo.warehouse.config

/***
 * 各个组件声明
 * */
object AppConfig {
    var COMPONENTS = arrayOf(
        "com.lorrotor.lib_network.NetApp"
        )
}
