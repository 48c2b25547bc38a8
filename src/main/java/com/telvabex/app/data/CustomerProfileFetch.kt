package com.telvabex.app.data

import java.net.URLEncoder

/** The customer's profile; refresh adds ?refresh=1 to the request. */
suspend fun ApiClient.customerProfile(phone: String, refresh: Boolean): CustomerProfileDto {
    // The query goes after the encoded phone. When refresh is false, the URL carries no query at
    // all.
    val q = if (refresh) "?refresh=1" else ""
    val url = "${ApiClient.base}/api/customer/${URLEncoder.encode(phone, "UTF-8")}/profile$q"
    val body = ApiClient.getBody(url)
    return json.decodeFromString(CustomerProfileDto.serializer(), body)
}
