/*
 * Runs a given suspend call on Dispatchers.IO and hands its result back to the caller's context.
 * request takes calls returning ApiResponse, and requestMain takes any non-null value.
 */
package com.lorrotor.lib_network.viewmodel

import com.lorrotor.lib_network.data.ApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class BaseRepository {

    suspend fun <T : Any> request(call: suspend () -> ApiResponse<T>): ApiResponse<T> = withContext(Dispatchers.IO) {
        call()
    }

    suspend fun <T : Any> requestMain(call: suspend () -> T): T = withContext(Dispatchers.IO) {
        call()
    }


}
