package com.lorrotor.lib_network.data

/**
 *基础错误
 */
open class BaseException(msg:String):RuntimeException(msg)
