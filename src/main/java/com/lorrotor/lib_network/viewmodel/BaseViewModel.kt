/*
 * Runs UI work in its own main-thread scope and turns failures into observable state. launchUI
 * runs a block: an ApiExcepiton keeps its code, any other exception gets -1, and both post
 * ErrorData to error. finally receives 0 after every run ends. The second overload also hands the
 * failure to a callback as an ApiResponse with null data. onCleared cancels the scope, stopping
 * blocks still running.
 */
package com.lorrotor.lib_network.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lorrotor.lib_network.data.ApiExcepiton
import com.lorrotor.lib_network.data.ApiResponse
import com.lorrotor.lib_network.data.ErrorData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    val error: LiveData<ErrorData> get() = mutableError
    /**
     * Protected so subclasses can post their own errors.
     */
    protected val mutableError: MutableLiveData<ErrorData> by lazy { MutableLiveData<ErrorData>() }

    /**
     * Set to 0 in the finally of every launchUI run, whether it succeeds, fails or is cancelled.
     */
    val finally: LiveData<Int> get() = mutableFinally
    private val mutableFinally: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    /**
     * Not viewModelScope, so it lives until onCleared cancels it.
     */
    protected val uiScope = CoroutineScope(Dispatchers.Main)

    fun launchUI(block: suspend CoroutineScope.() -> Unit) {
        uiScope.launch(Dispatchers.Main) {
            try {
                block()
            } catch (e: Exception) {
                // Cancellation (the view model cleared) is passed on, not reported.
                if (e is CancellationException) throw e
                if (e is ApiExcepiton) {
                    mutableError.value = ErrorData(e.code, e.message ?: "")
                } else {
                    mutableError.value = ErrorData(-1, e.message ?: "")
                }
            } finally {
                mutableFinally.value = 0
            }

        }
    }

    /**
     * result is called only on failure, after error is set; a block that completes normally never
     * calls it.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit, result: (ApiResponse<Any>) -> Unit) {
        uiScope.launch(Dispatchers.Main) {
            try {
                block()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                if (e is ApiExcepiton) {
                    mutableError.value = ErrorData(e.code, e.message ?: "")
                    Log.d("xxxxx","111")
                    result.invoke(
                        ApiResponse<Any>(e.code, null, e.message ?: "")
                    )
                } else {
                    Log.d("xxxxx","333")
                    mutableError.value = ErrorData(-1, e.message ?: "")
                    result.invoke(
                        ApiResponse<Any>(-1, null, e.message ?: "")
                    )
                }
            } finally {
                mutableFinally.value = 0
            }

        }
    }


    override fun onCleared() {
        super.onCleared()
        uiScope.cancel()
    }
}
