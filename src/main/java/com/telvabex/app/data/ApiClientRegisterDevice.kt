package com.telvabex.app.data

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POST /api/register-device {token, platform:"android"} — registers the device token with the
 * backend. Throws IOException on a non-2xx response.
 */
suspend fun ApiClient.registerDevice(token: String) {
    withContext(Dispatchers.IO) {
        // The token goes in as a JSON string literal, so quotes or backslashes in it cannot break
        // this hand-built body.
        val body = """{"token":${json.encodeToString(kotlinx.serialization.serializer<String>(), token)},"platform":"android"}"""
            .toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$base/api/register-device").post(body).build()
        // use closes the response on both paths. The body is never read.
        http.newCall(req).execute().use {
            if (!it.isSuccessful) throw IOException("POST register-device -> HTTP ${it.code}")
        }
    }
}
