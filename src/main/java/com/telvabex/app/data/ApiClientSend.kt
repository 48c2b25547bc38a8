package com.telvabex.app.data

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POST /api/send { phone, text, reply_to_wa_id? }; replyTo is the WhatsApp id of a quoted message.
 * Returns the parsed SendResponse.
 * Throws IOException on non-2xx (body included in the message).
 */
suspend fun ApiClient.send(phone: String, text: String, replyTo: String? = null): SendResponse = withContext(Dispatchers.IO) {
    val body = json.encodeToString(SendRequest.serializer(), SendRequest(phone = phone, text = text, reply_to_wa_id = replyTo))
        .toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("$base/api/send").post(body).build()
    http.newCall(req).execute().use {
        // The body is read once, before the status check, so the error can quote it. A null body
        // becomes an empty string.
        val raw = it.body?.string().orEmpty()
        if (!it.isSuccessful) throw IOException("POST send -> HTTP ${it.code}: $raw")
        // An empty or non-JSON 2xx body throws a serialization exception here, not IOException.
        json.decodeFromString(SendResponse.serializer(), raw)
    }
}
