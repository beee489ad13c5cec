package com.lorrotor.lib_base.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Bitmaps by URL, sized in KB to an eighth of the heap.
 */
private val imageCache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8 / 1024).toInt()) {
    override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
}
private val imageExecutor = Executors.newFixedThreadPool(2)
private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Shows the image at url in iv, from the cache or else downloaded on a background thread. The view's
 * tag holds the url last asked for, so a recycled view only gets its latest image. A null or empty
 * url, or a failed download, leaves the view as it is.
 */
fun loadCacheImage(iv: ImageView, url: String?) {
    iv.tag = url
    if (url.isNullOrEmpty()) return
    val cached = imageCache.get(url)
    if (cached != null) {
        iv.setImageBitmap(cached)
        return
    }
    imageExecutor.execute {
        val bitmap = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            try {
                connection.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        } ?: return@execute
        imageCache.put(url, bitmap)
        mainHandler.post {
            if (iv.tag == url) iv.setImageBitmap(bitmap)
        }
    }
}
