/*
 * Pairs a status code with its error message.
 */
package com.lorrotor.lib_network.data

data class ErrorData(
        val code:Int,//返回的状态码
        val msg:String//错误信息
)
