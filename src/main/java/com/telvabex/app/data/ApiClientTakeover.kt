/*
 * Asks the server to take over a call by id and returns the decoded TakeoverResponse, raising
 * IOException with the code and body on failure.
 */
package com.telvabex.app.data

import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiClient.takeover(id: String): TakeoverResponse = withContext(Dispatchers.IO) {
    val enc = URLEncoder.encode(id, "UTF-8")
    // An empty body is enough for the request to be sent as a POST.
    val b = "".toRequestBody("application/json".toMediaType())
    val req = Request.Builder().url("$base/api/calls/$enc/takeover").post(b).build()
    http.newCall(req).execute().use { r ->
        val t = r.body?.string().orEmpty()
        if (!r.isSuccessful) throw IOException("POST takeover -> HTTP ${r.code}: $t")
        json.decodeFromString(TakeoverResponse.serializer(), t)
    }
}
