/*
 * Accepts one recommendation on the server on the IO dispatcher and drops the reply, returning
 * Unit.
 */
package com.telvabex.app.data

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ApiClient.acceptRecommendation(recId: String) = withContext(Dispatchers.IO) {
    ApiClient.postJson("${ApiClient.base}/api/agent/recommendation/${URLEncoder.encode(recId, "UTF-8")}/accept", "{}")
    Unit
}
