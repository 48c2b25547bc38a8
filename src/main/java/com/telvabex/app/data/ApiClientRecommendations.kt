/*
 * Fetches an agent's recommendations on the IO dispatcher, URL-encoding agent and status, and
 * decodes each array entry on its own.
 */
package com.telvabex.app.data

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * GET /api/agent/{agent}/recommendations?status=... — entries that fail to decode are skipped;
 * a missing "recommendations" field yields an empty list.
 */
suspend fun ApiClient.recommendations(agent: String, status: String = "open"): List<RecommendationDto> =
    withContext(Dispatchers.IO) {
        // A root that is not a JSON object makes jsonObject throw.
        val root = json.parseToJsonElement(
            getBody(
                "$base/api/agent/${URLEncoder.encode(agent, "UTF-8")}/recommendations?status=${URLEncoder.encode(status, "UTF-8")}"
            )
        ).jsonObject
        root["recommendations"]?.jsonArray?.mapNotNull {
            // Of three entries with one malformed, two are returned.
            runCatching { json.decodeFromJsonElement(RecommendationDto.serializer(), it) }.getOrNull()
        } ?: emptyList()
    }
