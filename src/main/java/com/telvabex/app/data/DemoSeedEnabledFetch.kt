package com.telvabex.app.data

/** Whether the demo-data seed is enabled. */
suspend fun ApiClient.demoSeedEnabled(): Boolean {
    val body = ApiClient.getBody("${ApiClient.base}/api/admin/demo-seed")
    // Only the enabled flag is returned, and other response fields are ignored.
    return json.decodeFromString(EnabledDto.serializer(), body).enabled
}
