/*
 * Lists orders, optionally filtered by status, decoding each array entry separately.
 */
package com.telvabex.app.data

import java.net.URLEncoder

import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/** Orders, optionally filtered by status. Items that can't be decoded are skipped. */
suspend fun ApiClient.ecomOrders(status: String?): List<OrderDto> {
    var url = ApiClient.base + "/api/ecom/orders"
    // A null status sends no filter at all.
    if (status != null) url += "?status=" + URLEncoder.encode(status, "UTF-8")
    val root = json.parseToJsonElement(ApiClient.getBody(url)).jsonObject
    // A missing orders key gives an empty list rather than an error.
    val arr = root["orders"]?.jsonArray ?: return emptyList()
    // Entries that fail to decode become null and are dropped, so one bad entry doesn't fail the
    // list.
    return arr.mapNotNull { runCatching { json.decodeFromJsonElement(OrderDto.serializer(), it) }.getOrNull() }
}
