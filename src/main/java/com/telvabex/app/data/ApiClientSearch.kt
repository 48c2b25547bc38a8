/*
 * Runs a search on the IO dispatcher, percent-encoding the query so a space becomes + and & cannot
 * split the parameter.
 */
package com.telvabex.app.data

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * GET /api/search?q=...
 * Returns the parsed SearchResponse.
 */
suspend fun ApiClient.search(q: String): SearchResponse = withContext(Dispatchers.IO) {
    json.decodeFromString(SearchResponse.serializer(), getBody("$base/api/search?q=${URLEncoder.encode(q, "UTF-8")}"))
}
