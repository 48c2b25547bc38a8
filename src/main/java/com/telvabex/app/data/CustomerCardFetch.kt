/*
 * Fetches the dossier for a phone number and decodes it into CustomerCardDto.
 */
package com.telvabex.app.data

import java.net.URLEncoder

/** The customer's card (dossier). */
suspend fun ApiClient.customerCard(phone: String): CustomerCardDto {
    // Encoding the phone keeps characters such as '+' from breaking the path.
    val body = ApiClient.getBody("${ApiClient.base}/api/customer/${URLEncoder.encode(phone, "UTF-8")}/dossier")
    return json.decodeFromString(CustomerCardDto.serializer(), body)
}
