/*
 * Starts an outbound call to a phone number and returns the call_sid from the JSON reply, or an
 * empty string when none is found.
 */
package com.telvabex.app.data

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiClient.startCall(phone: String): String = withContext(Dispatchers.IO) {
    // Encoding the phone as a JSON string quotes and escapes it before it is spliced into the
    // object.
    val payload = json.encodeToString(String.serializer(), phone)
    val body = """{"to":$payload}""".toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("$base/api/calls/start").post(body).build()
    http.newCall(req).execute().use { r ->
        val txt = r.body?.string().orEmpty()
        if (!r.isSuccessful) throw IOException("POST calls/start -> HTTP ${r.code}: $txt")
        // An unparsable response yields an empty call sid instead of an error
        val sid = runCatching {
            // toString on a string element keeps its quotes, so they are trimmed to get the bare
            // sid.
            json.parseToJsonElement(txt).jsonObject["call_sid"]?.toString()?.trim('"')
        }.getOrNull()
        sid ?: ""
    }
}
