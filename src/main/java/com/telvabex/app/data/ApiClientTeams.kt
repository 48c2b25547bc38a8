package com.telvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the team list through getBody and decodes it into TeamsResponse on the IO dispatcher.
 */
suspend fun ApiClient.teams(): TeamsResponse = withContext(Dispatchers.IO) {
    val url = "$base/api/teams"
    val t = getBody(url)
    json.decodeFromString(TeamsResponse.serializer(), t)
}
