/*
 * Posts a JSON body naming the team slug to the teams/active endpoint on the IO dispatcher and
 * decodes the reply into a SetActiveTeamResponse. A non-2xx status raises an IOException with the
 * code and body.
 */
package com.telvabex.app.data

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.serializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Switches the active team and returns the server's response. */
suspend fun ApiClient.setActiveTeam(slug: String): SetActiveTeamResponse =
    withContext(Dispatchers.IO) {
        // The slug goes through the JSON string serializer so quotes and backslashes are escaped;
        // a slug of a"b becomes {"slug":"a\"b"}.
        val body = "{\"slug\":${ApiClient.json.encodeToString(String.serializer(), slug)}}"
            .toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("${ApiClient.base}/api/teams/active")
            .post(body).build()
        http.newCall(req).execute().use { r ->
            val s = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw IOException("POST teams/active -> HTTP ${r.code}: $s")
            json.decodeFromString(SetActiveTeamResponse.serializer(), s)
        }
    }
