/*
 * Fetches the currently active calls and unwraps the list from the ActiveCallsResponse wrapper.
 */
package com.telvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ApiClient.activeCalls(): List<CallDto> = withContext(Dispatchers.IO) {
    ApiClient.json.decodeFromString(ActiveCallsResponse.serializer(), ApiClient.getBody("${ApiClient.base}/api/calls/active")).calls
}
