/*
 * Generic server reply: status code, optional payload and message.
 */
package com.lorrotor.lib_network.data

import java.io.Serializable

data class ApiResponse<T>(

    val code: Int,
    val data: T?,  //数据
    val msg: String //错误信息
):Serializable
