// Stand-in for Anko (org.jetbrains.anko.sdk27.coroutines): View.onClick with a suspend handler.
// Written for this project from its callers.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Each click launches [handler] in [context] (the main thread by default) with the clicked view.
 * The handler starts at once, inside the click, and runs in [context] after any suspension.
 */
@OptIn(DelicateCoroutinesApi::class)
fun View.onClick(context: CoroutineContext = Dispatchers.Main, handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v ->
        GlobalScope.launch(context, CoroutineStart.UNDISPATCHED) {
            handler(v)
        }
    }
}
