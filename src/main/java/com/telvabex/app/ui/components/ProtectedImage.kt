package com.telvabex.app.ui.components

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.telvabex.app.data.ApiClient
import com.telvabex.app.ui.theme.tokens
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * An image from the backend, fetched with the app's own HTTP client and cached in the app's cache
 * folder. The first of [urls] that loads is shown, decoded to at most [decodeMaxPx] on its longer
 * side; until then (or when none loads) a plain surface holds its place.
 */
@Composable
fun ProtectedImage(
    context: Context,
    urls: List<String>,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    decodeMaxPx: Int = 1600,
) {
    val image by produceState<ImageBitmap?>(null, urls, decodeMaxPx) {
        value = withContext(Dispatchers.IO) { urls.firstNotNullOfOrNull { loadImage(context, it, decodeMaxPx) } }
    }
    val shown = image
    if (shown != null) {
        Image(shown, contentDescription, modifier, contentScale = contentScale)
    } else {
        Box(modifier.background(tokens().color.surface2))
    }
}

private fun loadImage(context: Context, url: String, maxPx: Int): ImageBitmap? = runCatching {
    val cached = File(context.cacheDir, "img_${url.hashCode().toUInt()}")
    if (!cached.exists()) {
        ApiClient.http.newCall(Request.Builder().url(url).build()).execute().use { r ->
            if (!r.isSuccessful) return null
            cached.writeBytes(r.body!!.bytes())
        }
    }
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(cached.path, bounds)
    var sample = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxPx) sample *= 2
    BitmapFactory.decodeFile(cached.path, BitmapFactory.Options().apply { inSampleSize = sample })?.asImageBitmap()
}.getOrNull()
