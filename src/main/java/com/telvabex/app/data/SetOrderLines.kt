/*
 * Wraps the lines in an OrderLinesRequest, posts it via postJson to the lines path of the
 * URL-encoded order id on the IO dispatcher, and decodes the reply as the updated OrderDto.
 */
package com.telvabex.app.data

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Replaces the lines of an order. Returns the updated order. */
suspend fun ApiClient.setOrderLines(id: String, lines: List<OrderLineDto>): OrderDto =
    withContext(Dispatchers.IO) {
        val resp = postJson(
            "$base/api/orders/${URLEncoder.encode(id, "UTF-8")}/lines",
            json.encodeToString(OrderLinesRequest.serializer(), OrderLinesRequest(lines)),
        )
        json.decodeFromString(OrderDto.serializer(), resp)
    }
