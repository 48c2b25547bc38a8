/*
 * Dismisses one recommendation by id with a POST carrying an empty JSON body.
 */
package com.telvabex.app.data

import java.net.URLEncoder

/** Dismisses a recommendation. */
suspend fun ApiClient.dismissRecommendation(recId: String) {
    // The response body is discarded.
    ApiClient.postJson(ApiClient.base + "/api/agent/recommendation/" + URLEncoder.encode(recId, "UTF-8") + "/dismiss", "{}")
}
