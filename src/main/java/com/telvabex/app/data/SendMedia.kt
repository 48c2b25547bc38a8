/*
 * Builds a multipart form with the phone, kind, caption and file, posts it to the send-media
 * endpoint on the IO dispatcher, and decodes the JSON reply into a SendResponse. Any non-2xx reply
 * becomes an IOException carrying the status code and body.
 */
package com.telvabex.app.data

import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/** Uploads a file to `/api/send-media` via multipart and returns the
 *  server's decoded response. */
suspend fun ApiClient.sendMedia(
    phone: String,
    kind: String,
    caption: String,
    file: File,
    mime: String,
): SendResponse = withContext(Dispatchers.IO) {
    // The file part uses the file's own name as its filename and the caller's mime string as its
    // content type; toMediaType throws if that string is malformed.
    val body = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("phone", phone)
        .addFormDataPart("kind", kind)
        .addFormDataPart("caption", caption)
        .addFormDataPart("file", file.name, file.asRequestBody(mime.toMediaType()))
        .build()
    val req = Request.Builder()
        .url("${ApiClient.base}/api/send-media")
        .post(body)
        .build()
    // use closes the response on both the success and the error path.
    http.newCall(req).execute().use { r ->
        val s = r.body?.string().orEmpty()
        // The body is read before the status check so the error message can quote the server's
        // reply; a missing body reads as empty.
        if (!r.isSuccessful) throw IOException("POST send-media -> HTTP ${r.code}: $s")
        json.decodeFromString(SendResponse.serializer(), s)
    }
}
