package com.telvabex.app.data

import java.net.URLEncoder

/** Клиентская карта. */
suspend fun ApiClient.customerCard(phone: String): CustomerCardDto {
    val json = ApiClient.json
    // The phone is URL-encoded, so "+7 900" becomes "%2B7+900".
    val body = ApiClient.getBody("${ApiClient.base}/api/customer/${URLEncoder.encode(phone, "UTF-8")}/dossier")
    return json.decodeFromString(CustomerCardDto.serializer(), body)
}
