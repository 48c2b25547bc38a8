package com.telvabex.app.data

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/** Thin typed client over the TelvaBex API. */
object ApiClient {

    suspend fun conversations(): List<ConversationDto> = withContext(Dispatchers.IO) {
        json.decodeFromString<ConversationsResponse>(getBody("$base/api/conversations")).conversations
    }

    suspend fun callDetail(id: String): CallDto = withContext(Dispatchers.IO) {
        json.decodeFromString(getBody("$base/api/calls/${URLEncoder.encode(id, "UTF-8")}"))
    }

    /** SKUs that fail to decode are skipped; a missing "skus" field gives an empty list. */
    suspend fun catalogue(): List<SkuDto> = withContext(Dispatchers.IO) {
        // jsonObject throws if the body is not a JSON object, so only a missing key, not a wrong
        // shape, gives the empty list.
        val root = json.parseToJsonElement(getBody("$base/api/ecom/catalogue")).jsonObject
        val arr = root["skus"] ?: return@withContext emptyList()
        // A "skus" value that is not an array throws instead of being skipped.
        arr.jsonArray.mapNotNull { runCatching { json.decodeFromJsonElement<SkuDto>(it) }.getOrNull() }
    }

    suspend fun billing(): BillingDto = withContext(Dispatchers.IO) {
        json.decodeFromString(getBody("$base/api/agent/billing"))
    }

    /** Asks the agent to build a widget from a spec; returns the widget's HTML. */
    suspend fun buildWidget(agent: String, spec: String): String = withContext(Dispatchers.IO) {
        val json2 = postJson("$base/api/agent/build-widget", json.encodeToString(BuildWidgetRequest(agent, spec)))
        json.decodeFromString<BuildWidgetReply>(json2).html
    }

    suspend fun connectOnboard(): ConnectOnboardDto = withContext(Dispatchers.IO) {
        // The endpoint takes no fields, so an empty JSON object is sent as the body.
        json.decodeFromString(postJson("$base/api/shop/connect/onboard", "{}"))
    }

    /** Connect status; a default status if the request or decoding fails. */
    suspend fun connectStatus(): ConnectStatusDto = withContext(Dispatchers.IO) {
        // Request and decode errors both fall back to the default, so callers cannot tell a
        // failure from a default status.
        runCatching { json.decodeFromString<ConnectStatusDto>(getBody("$base/api/shop/connect/status")) }
            .getOrElse { ConnectStatusDto() }
    }

    /** Basket requests for a conversation; entries that fail to decode are skipped. */
    suspend fun conversationBaskets(phone: String): List<BasketRequestDto> = withContext(Dispatchers.IO) {
        // The phone is form-encoded, so characters such as '/' or a leading '+' (sent as %2B) stay
        // inside one path segment.
        val root = json.parseToJsonElement(getBody("$base/api/conversation/${URLEncoder.encode(phone, "UTF-8")}/baskets")).jsonObject
        val arr = root["baskets"] ?: return@withContext emptyList()
        arr.jsonArray.mapNotNull { runCatching { json.decodeFromJsonElement<BasketRequestDto>(it) }.getOrNull() }
    }

    suspend fun customer(phone: String): CustomerSettings = withContext(Dispatchers.IO) {
        json.decodeFromString(getBody("$base/api/customer/${URLEncoder.encode(phone, "UTF-8")}"))
    }
}
