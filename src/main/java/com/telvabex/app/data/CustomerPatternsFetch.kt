/*
 * Fetches a customer's weekly patterns with a GET and decodes the body. Only connect and
 * unknown-host failures become offline ApiError.Network; other failures pass through unchanged.
 */
package com.telvabex.app.data

import java.net.ConnectException
import java.net.URLEncoder
import java.net.UnknownHostException

/** A customer's weekly order patterns; ApiError.Network when the backend can't be reached. */
suspend fun ApiClient.customerPatterns(customerId: String): CustomerPatternsDto {
    val url = "${ApiClient.base}/api/customer/${URLEncoder.encode(customerId, "UTF-8")}/patterns"
    val body = try {
        ApiClient.getBody(url)
    } catch (e: ConnectException) {
        throw ApiError.Network(isOffline = true, e)
    } catch (e: UnknownHostException) {
        throw ApiError.Network(isOffline = true, e)
    }
    // Fields missing from the reply take the DTO's defaults.
    return json.decodeFromString(CustomerPatternsDto.serializer(), body)
}
