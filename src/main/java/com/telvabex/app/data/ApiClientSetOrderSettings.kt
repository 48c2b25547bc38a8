/*
 * Posts dispatch settings to the agent order settings endpoint on the IO dispatcher and returns
 * the settings decoded from the reply.
 */
package com.telvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ApiClient.setOrderSettings(dto: DispatchSettingsDto): DispatchSettingsDto = withContext(Dispatchers.IO) {
    val url = base + "/api/agent/orders/settings"
    // The request is encoded with jsonEncodeAll, while the reply is decoded with json.
    val body = jsonEncodeAll.encodeToString(DispatchSettingsDto.serializer(), dto)
    val txt = postJson(url, body)
    json.decodeFromString(DispatchSettingsDto.serializer(), txt)
}
