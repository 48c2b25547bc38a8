package com.telvabex.app.data

import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject

// Accept sends the expected_version of the basket as currently shown. On a 409 the
// conflict body carries the fresh basket, which is returned instead.
internal suspend fun ApiClient.acceptBasket(expectedVersion: Int?, id: String): BasketRequestDto = withContext(Dispatchers.IO) {
    // A null version sends an empty object, so no expected_version is included in the request.
    val body = expectedVersion?.let { """{"expected_version":$it}""" } ?: "{}"
    // The id is URL-encoded so it stays within one path segment.
    val url = "${ApiClient.base}/api/shop/basket/${URLEncoder.encode(id, "UTF-8")}/accept"
    val (code, resp) = ApiClient.postJsonAllowing(url, body, setOf(409))
    // A 409 whose body lacks "basket" throws IOException instead of returning a stale basket.
    if (code == 409) ApiClient.json.parseToJsonElement(resp).jsonObject["basket"]
        ?.let { ApiClient.json.decodeFromJsonElement(BasketRequestDto.serializer(), it) }
        ?: throw IOException("POST $url -> HTTP 409 (no fresh basket in conflict body)")
    else ApiClient.json.decodeFromString(BasketRequestDto.serializer(), resp)
}
