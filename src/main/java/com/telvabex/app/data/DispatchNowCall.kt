/*
 * Triggers order dispatch on the server and returns the decoded result.
 */
package com.telvabex.app.data

/** Runs the order dispatch now. */
suspend fun ApiClient.dispatchNow(): DispatchResultDto {
    // The endpoint takes no input, so the body is an empty object.
    val body = ApiClient.postJson(ApiClient.base + "/api/agent/orders/dispatch-now", "{}")
    return json.decodeFromString(DispatchResultDto.serializer(), body)
}
