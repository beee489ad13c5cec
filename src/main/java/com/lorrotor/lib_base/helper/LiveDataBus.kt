package com.lorrotor.lib_base.helper

import androidx.lifecycle.MutableLiveData

/**
 * One MutableLiveData per key, shared by every screen, so a value set under a key reaches the
 * observers of that key. Values are set on the main thread.
 */
class LiveDataBus private constructor() {

    private val bus = HashMap<String, MutableLiveData<Any>>()

    fun with(key: String): MutableLiveData<Any> = with(key, Any::class.java)

    /**
     * type only fixes T for the caller; the same instance is returned for a key whatever the type.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> =
        bus.getOrPut(key) { MutableLiveData() } as MutableLiveData<T>

    companion object {
        private val instance: LiveDataBus by lazy { LiveDataBus() }

        fun get(): LiveDataBus = instance
    }
}
