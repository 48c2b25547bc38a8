/*
 * Triggers an admin reset on the server and returns its raw reply body.
 */
package com.telvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ApiClient.adminReset(): String = withContext(Dispatchers.IO) {
    ApiClient.postJson("${ApiClient.base}/api/admin/reset", "{}")
}
