package com.telvabex.app.data

/** Сид демо-данных разрешён? */
suspend fun ApiClient.demoSeedEnabled(): Boolean {
    val json = ApiClient.json
    val body = ApiClient.getBody("${ApiClient.base}/api/admin/demo-seed")
    // Only the enabled flag is returned, and other response fields are ignored.
    return json.decodeFromString(EnabledDto.serializer(), body).enabled
}
