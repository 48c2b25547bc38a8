package com.telvabex.app.data

/** Запуск диспетчеризации. */
suspend fun ApiClient.dispatchNow(): DispatchResultDto {
    val json = ApiClient.json
    // There are no parameters, so the body is an empty JSON object.
    val body = ApiClient.postJson(ApiClient.base + "/api/agent/orders/dispatch-now", "{}")
    return json.decodeFromString(DispatchResultDto.serializer(), body)
}
