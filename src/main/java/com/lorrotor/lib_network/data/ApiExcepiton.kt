package com.lorrotor.lib_network.data

/**
 * A reply whose code is not success, or whose data is empty; msg is null when the body was not
 * JSON.
 */
class ApiExcepiton(val code: Int, msg: String?) : BaseException(msg ?: "")
