package com.telvabex.app.data

import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/** The product list. Items that can't be decoded are skipped. */
suspend fun ApiClient.ecomProducts(): List<SkuDto> {
    // Throws if the body is valid JSON but not an object.
    val root = json.parseToJsonElement(ApiClient.getBody(ApiClient.base + "/api/ecom/products")).jsonObject
    // A missing "products" key returns an empty list instead of failing.
    val arr = root["products"]?.jsonArray ?: return emptyList()
    return arr.mapNotNull { runCatching { json.decodeFromJsonElement(SkuDto.serializer(), it) }.getOrNull() }
}
