/*
 * Turns voice on or off for a customer phone number by posting a JSON flag, blocking on the OkHttp
 * call inside the IO dispatcher.
 */
package com.telvabex.app.data

import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiClient.setVoice(enabled: Boolean, phone: String): VoiceToggleResponse = withContext(Dispatchers.IO) {
    // Interpolating a Boolean yields a bare true or false, so this body is always valid JSON.
    val body = """{"enabled":$enabled}"""
    val rb = body.toRequestBody("application/json".toMediaType())
    val enc = URLEncoder.encode(phone, "UTF-8")
    val req = Request.Builder().url("${base}/api/customer/$enc/voice").post(rb).build()
    http.newCall(req).execute().use { r ->
        val txt = r.body?.string().orEmpty()
        // Any status outside 200 to 299 raises an error holding the code and the raw body text.
        if (!r.isSuccessful) throw IOException("POST voice -> HTTP ${r.code}: $txt")
        json.decodeFromString(VoiceToggleResponse.serializer(), txt)
    }
}
