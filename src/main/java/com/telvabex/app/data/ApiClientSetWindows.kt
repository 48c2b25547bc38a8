/*
 * Replaces a customer's call windows by wrapping the list in a WindowsRequest, posting it to a
 * path built from the phone number and decoding the reply as WindowsResponse.
 */
package com.telvabex.app.data

import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun ApiClient.setWindows(windows: List<CallWindow>, phone: String): WindowsResponse = withContext(Dispatchers.IO) {
    val body = json.encodeToString(WindowsRequest.serializer(), WindowsRequest(windows))
    val rb = body.toRequestBody("application/json".toMediaType())
    // URLEncoder turns a leading plus, as in +15550100, into %2B so it survives in the path.
    val enc = URLEncoder.encode(phone, "UTF-8")
    val req = Request.Builder().url("${base}/api/customer/$enc/windows").post(rb).build()
    http.newCall(req).execute().use { r ->
        val txt = r.body?.string().orEmpty()
        if (!r.isSuccessful) throw IOException("POST windows -> HTTP ${r.code}: $txt")
        json.decodeFromString(WindowsResponse.serializer(), txt)
    }
}
