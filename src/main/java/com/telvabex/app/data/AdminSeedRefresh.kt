package com.telvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Returns the raw reply body of the seed refresh.
internal suspend fun ApiClient.adminSeedRefresh(): String = withContext(Dispatchers.IO) {
    // The request body is an empty JSON object, so no options are passed.
    ApiClient.postJson("${ApiClient.base}/api/admin/seed/refresh", "{}")
}
