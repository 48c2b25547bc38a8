package com.telvabex.app.data

import java.io.File
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Thin typed client over the TelvaBex API. */
object ApiClient {

    /** Decodes replies; keys the app doesn't know are skipped and nulls take the field's default. */
    val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    /** Encodes every field, defaults included, for bodies the backend stores whole. */
    val jsonEncodeAll = Json { encodeDefaults = true; ignoreUnknownKeys = true }

    /** The backend's root URL, without a trailing slash; SanchoApplication sets it at start. */
    @Volatile
    var base: String = ""

    val http = OkHttpClient()

    /** GET; the body text, or IOException on a non-2xx reply. */
    suspend fun getBody(url: String): String = withContext(Dispatchers.IO) {
        http.newCall(Request.Builder().url(url).build()).execute().use { r ->
            val txt = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw IOException("GET $url -> HTTP ${r.code}: $txt")
            txt
        }
    }

    /** POST of a JSON body; the reply text, or IOException on a non-2xx reply. */
    suspend fun postJson(url: String, body: String): String = postJsonAllowing(url, body, emptySet()).second

    /** Like [postJson], but codes in [allowed] come back with their body instead of throwing. */
    suspend fun postJsonAllowing(url: String, body: String, allowed: Set<Int>): Pair<Int, String> =
        withContext(Dispatchers.IO) {
            val req = Request.Builder().url(url).post(body.toRequestBody("application/json".toMediaType())).build()
            http.newCall(req).execute().use { r ->
                val txt = r.body?.string().orEmpty()
                if (!r.isSuccessful && r.code !in allowed) throw IOException("POST $url -> HTTP ${r.code}: $txt")
                r.code to txt
            }
        }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /** A conversation's messages, oldest first; [after] (a message id) asks only for newer ones. */
    suspend fun messages(phone: String, after: String? = null): List<MessageDto> = withContext(Dispatchers.IO) {
        val q = after?.let { "?after=${enc(it)}" } ?: ""
        val root = json.parseToJsonElement(getBody("$base/api/conversation/${enc(phone)}/messages$q")).jsonObject
        root["messages"]?.jsonArray?.map { json.decodeFromJsonElement<MessageDto>(it) } ?: emptyList()
    }

    /** Sends a recording to be transcribed; returns the text. */
    suspend fun transcribeVoice(file: File, contentType: String): String = withContext(Dispatchers.IO) {
        val req = Request.Builder().url("$base/api/transcribe")
            .post(file.asRequestBody(contentType.toMediaType())).build()
        http.newCall(req).execute().use { r ->
            val txt = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw IOException("POST transcribe -> HTTP ${r.code}: $txt")
            json.parseToJsonElement(txt).jsonObject["text"]?.jsonPrimitive?.content.orEmpty()
        }
    }

    suspend fun locationSeed(): LocationSeedDto = json.decodeFromString(getBody("$base/api/admin/location-seed"))

    /** The shop's orders, optionally only those in [status]. */
    suspend fun orders(status: String? = null): List<OrderDto> = withContext(Dispatchers.IO) {
        val q = status?.let { "?status=${enc(it)}" } ?: ""
        json.decodeFromString<OrdersResponse>(getBody("$base/api/orders$q")).orders
    }

    suspend fun order(id: String): OrderDto = json.decodeFromString(getBody("$base/api/orders/${enc(id)}"))

    suspend fun orderSettings(): DispatchSettingsDto = json.decodeFromString(getBody("$base/api/agent/orders/settings"))

    /** Opens a voice session with the agent; the reply carries the URL the voice page connects to. */
    suspend fun voiceSession(): VoiceSessionDto = json.decodeFromString(postJson("$base/api/voice/session", "{}"))

    suspend fun editProduct(skuId: String, edit: EcomProductEdit): SkuDto =
        json.decodeFromString(postJson("$base/api/ecom/products/${enc(skuId)}", json.encodeToString(edit)))

    suspend fun getStoreWizardState(): JsonObject =
        json.parseToJsonElement(getBody("$base/api/agent/storefront/wizard-state")).jsonObject

    /** Hangs up a live call. */
    suspend fun endCall(id: String) {
        postJson("$base/api/calls/${enc(id)}/end", "{}")
    }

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
        val reply = postJson("$base/api/agent/build-widget", json.encodeToString(BuildWidgetRequest(agent, spec)))
        json.decodeFromString<BuildWidgetReply>(reply).html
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
