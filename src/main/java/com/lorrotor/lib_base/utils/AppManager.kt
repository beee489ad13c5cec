/*
 * Keeps one process-wide stack of open activities, filled by addActivity and emptied by the remove
 * and finish methods. The stack lives in the companion object, so every reference shares it, and
 * the lazily created instance only gives access to it. The finish methods both drop an entry and
 * call finish on it, while removeActivity only drops it, for activities that are already closing.
 */
package com.lorrotor.lib_base.utils

import android.app.Activity
import android.util.Log

import java.util.Stack

class AppManager private constructor() {
    companion object {
        private var instance: AppManager? = null
        private val activityStack = Stack<Activity>()

        val appManager: AppManager
            get() {
                if (instance == null) {
                    synchronized(AppManager::class.java) {
                        if (instance == null) {
                            instance = AppManager()
                        }
                    }
                }
                return instance!!
            }

        /**
         * Returns the first match from the bottom of the stack, comparing exact runtime classes,
         * so subclasses of cls do not match.
         */
        fun getActivity(cls: Class<*>): Activity? {
            if (activityStack != null) {
                activityStack.forEach {
                    if (it.javaClass == cls) {
                        return it
                    }
                }
            }
            return null
        }
    }

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * Throws NoSuchElementException on an empty stack, as finishActivity() without arguments does.
     */
    fun currentActivity(): Activity {
        return activityStack.lastElement()
    }

    fun finishActivity() {
        val activity = activityStack.lastElement()
        finishActivity(activity)
    }

    fun finishActivity(finishActivity: Activity) {
        var i = 0
        var size = activityStack.size
        while (i < size) {
            val activity = activityStack[i]
            if (activity == finishActivity) {
                activityStack.removeAt(i)
                activity.finish()
                // Stepping i back after removeAt keeps the entry that slid into slot i from being
                // skipped, e.g. stack [A, A, B] finishing A removes both A entries.
                i--
                size--
            }
            i++
        }
    }

    fun removeActivity(detachActivity: Activity) {
        var i = 0
        var size = activityStack.size
        while (i < size) {
            if (activityStack[i] === detachActivity) {
                activityStack.removeAt(i)
                i--
                size--
            }
            i++
        }
    }

    fun finishActivity(activityClass: Class<*>) {
        Log.e("TAG",activityStack.toString())
        var i = 0
        var size = activityStack.size
        while (i < size) {
            val activity: Activity = activityStack[i]
            if (activity.javaClass == activityClass) {
                activityStack.removeAt(i);
                activity.finish()
                i--
                size--
            }
            i++
        }
    }

    fun finishAllActivity() {
        var i = 0
        val size = activityStack.size
        while (i < size) {
            activityStack[i].finish()
            i++
        }
        activityStack.clear()
    }

    fun exitApp() {
        try {
            finishAllActivity()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
