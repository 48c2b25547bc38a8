/*
 * Fetches a customer's order history by phone number and decodes it into CustomerOrdersDto.
 */
package com.telvabex.app.data

import java.net.URLEncoder

/** The customer's order history. */
suspend fun ApiClient.customerOrders(phone: String): CustomerOrdersDto {
    val body = ApiClient.getBody("${ApiClient.base}/api/customer/${URLEncoder.encode(phone, "UTF-8")}/orders")
    // Malformed JSON makes decoding throw, and nothing here catches it.
    return json.decodeFromString(CustomerOrdersDto.serializer(), body)
}
