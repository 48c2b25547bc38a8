/*
 * Posts a new status for one order and returns the updated order decoded from the response, all on
 * the IO dispatcher.
 */
package com.telvabex.app.data

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ApiClient.setOrderStatus(id: String, status: String): OrderDto = withContext(Dispatchers.IO) {
    // Encoding keeps the id inside one path segment.
    val enc = URLEncoder.encode(id, "UTF-8")
    val url = base + "/api/orders/" + enc + "/status"
    val body = ApiClient.json.encodeToString(OrderStatusRequest.serializer(), OrderStatusRequest(status))
    val t = postJson(url, body)
    json.decodeFromString(OrderDto.serializer(), t)
}
