/*
 * Passes each call straight to ApiClient, adding no caching, state or data changes of its own, so
 * every method returns whatever the matching ApiClient call returns. All methods suspend, so
 * callers must run them from a coroutine. A single shared instance is built lazily in the
 * companion object, and callers reach it through instance or getInstance(). Only members marked
 * open can be overridden by a subclass; the rest always go to ApiClient.
 */
package com.telvabex.app.data

import java.io.File
import kotlinx.serialization.json.JsonObject

open class SanchoRepository {
    suspend fun conversations() = ApiClient.conversations()
    suspend fun search(q: String) = ApiClient.search(q)
    open suspend fun teams() = ApiClient.teams()
    open suspend fun setActiveTeam(slug: String) = ApiClient.setActiveTeam(slug)
    /**
     * When after is null, which is the default, the null is forwarded unchanged to
     * ApiClient.messages.
     */
    open suspend fun messages(phone: String, after: String? = null) = ApiClient.messages(phone, after)
    suspend fun send(phone: String, text: String, replyTo: String? = null) = ApiClient.send(phone, text, replyTo)
    /**
     * ApiClient.sendMedia takes kind and caption before file and mime, so the arguments are
     * reordered here; swapping them would mismatch the two String pairs without a compile error.
     */
    suspend fun sendMedia(phone: String, file: File, mime: String, kind: String, caption: String = "") =
        ApiClient.sendMedia(phone, kind, caption, file, mime)
    suspend fun registerDevice(token: String) = ApiClient.registerDevice(token)
    /**
     * The content type defaults to audio/ogg, so callers recording in another format must pass the
     * right type explicitly.
     */
    suspend fun transcribeVoice(file: File, contentType: String = "audio/ogg") =
        ApiClient.transcribeVoice(file, contentType)
    open suspend fun activeCalls() = ApiClient.activeCalls()
    suspend fun startCall(phone: String) = ApiClient.startCall(phone)
    suspend fun takeover(id: String) = ApiClient.takeover(id)
    suspend fun endCall(id: String) = ApiClient.endCall(id)
    suspend fun customer(phone: String) = ApiClient.customer(phone)
    /**
     * refresh defaults to false and is forwarded as given.
     */
    suspend fun customerProfile(phone: String, refresh: Boolean = false) = ApiClient.customerProfile(phone, refresh)
    suspend fun setAutopilot(phone: String, on: Boolean) = ApiClient.setAutopilot(phone, on)
    suspend fun customerOrders(phone: String) = ApiClient.customerOrders(phone)
    suspend fun adminReset() = ApiClient.adminReset()
    suspend fun adminSeedRefresh() = ApiClient.adminSeedRefresh()
    suspend fun demoSeedEnabled() = ApiClient.demoSeedEnabled()
    suspend fun setDemoSeed(enabled: Boolean) = ApiClient.setDemoSeed(enabled)
    suspend fun locationSeed() = ApiClient.locationSeed()
    suspend fun setLocationSeed(enabled: Boolean) = ApiClient.setLocationSeed(enabled)
    /**
     * ApiClient takes the flag first and phone last, the reverse of this signature.
     */
    suspend fun setVoice(phone: String, enabled: Boolean) = ApiClient.setVoice(enabled, phone)
    /**
     * As with setVoice, phone moves to the last argument when forwarding to ApiClient.
     */
    suspend fun setWindows(phone: String, windows: List<CallWindow>) = ApiClient.setWindows(windows, phone)
    // Orders
    open suspend fun orders(status: String? = null) = ApiClient.orders(status)
    suspend fun order(id: String) = ApiClient.order(id)
    suspend fun setOrderStatus(id: String, status: String) = ApiClient.setOrderStatus(id, status)
    suspend fun setOrderLines(id: String, lines: List<OrderLineDto>) = ApiClient.setOrderLines(id, lines)
    suspend fun orderSettings() = ApiClient.orderSettings()
    suspend fun setOrderSettings(s: DispatchSettingsDto) = ApiClient.setOrderSettings(s)
    suspend fun dispatchNow() = ApiClient.dispatchNow()
    // Operator layer: report inbox, customer card, agent chat.
    open suspend fun reportInbox() = ApiClient.reportInbox()
    suspend fun resolveReport(id: Long) = ApiClient.resolveReport(id)
    open suspend fun customerCard(phone: String) = ApiClient.customerCard(phone)
    /**
     * code and phone are both Strings, so the swapped order for ApiClient must be kept exactly or
     * the values would be silently exchanged.
     */
    suspend fun setErpCode(phone: String, code: String) = ApiClient.setErpCode(code, phone)
    suspend fun agentChat(agent: String, messages: List<AgentChatMsg>) = ApiClient.agentChat(agent, messages)
    // Live voice session + widget generation.
    suspend fun voiceSession() = ApiClient.voiceSession()
    suspend fun buildWidget(agent: String, spec: String) = ApiClient.buildWidget(agent, spec)
    // Agent tool actions.
    suspend fun agentAction(agent: String, kind: String, detail: String, label: String) =
        ApiClient.agentAction(agent, kind, detail, label)
    // Autonomous agent tasks + recommendations.
    open suspend fun agentTasks(agent: String) = ApiClient.agentTasks(agent)
    /**
     * enabled and cadence default to null, and agent moves from first to last position in the
     * ApiClient call.
     */
    suspend fun setAgentTask(agent: String, taskKey: String, enabled: Boolean? = null, cadence: String? = null) =
        ApiClient.setAgentTask(taskKey, enabled, cadence, agent)
    suspend fun runAgentTask(agent: String, taskKey: String) = ApiClient.runAgentTask(agent, taskKey)
    /**
     * status defaults to the string open, so callers wanting other recommendations must pass a
     * status.
     */
    open suspend fun recommendations(agent: String, status: String = "open") = ApiClient.recommendations(agent, status)
    suspend fun acceptRecommendation(recId: String) = ApiClient.acceptRecommendation(recId)
    suspend fun dismissRecommendation(recId: String) = ApiClient.dismissRecommendation(recId)
    // Agent metrics.
    open suspend fun agentMetrics(agent: String) = ApiClient.agentMetrics(agent)
    // Commerce baskets.
    open suspend fun conversationBaskets(phone: String) = ApiClient.conversationBaskets(phone)
    /**
     * expectedVersion defaults to null and is passed before id, the reverse of this signature.
     */
    suspend fun acceptBasket(id: String, expectedVersion: Int? = null) = ApiClient.acceptBasket(expectedVersion, id)
    // Connect onboarding + billing.
    open suspend fun connectStatus() = ApiClient.connectStatus()
    suspend fun connectOnboard() = ApiClient.connectOnboard()
    open suspend fun billing() = ApiClient.billing()
    // E-commerce: catalogue, products and orders.
    open suspend fun catalogue() = ApiClient.catalogue()
    open suspend fun ecomProducts() = ApiClient.ecomProducts()
    suspend fun editProduct(skuId: String, edit: EcomProductEdit) = ApiClient.editProduct(skuId, edit)
    open suspend fun ecomOrders(status: String? = null) = ApiClient.ecomOrders(status)
    // Store wizard state.
    open suspend fun getStoreWizardState() = ApiClient.getStoreWizardState()
    /**
     * The JsonObject is forwarded as is, with no checks on its contents.
     */
    open suspend fun saveStoreWizardState(state: JsonObject) =
        ApiClient.saveStoreWizardState(state)

    companion object {
        // Without this JvmName, the property getter would compile to getInstance() and clash with
        // the explicit getInstance() below. With it, Java sees instance() instead. The lazy
        // delegate builds the object once, on first access, using Kotlin's default synchronized
        // mode.
        @get:JvmName("instance")
        val instance: SanchoRepository by lazy { SanchoRepository() }
        // Returns the same lazily built object as instance, so repeated calls share one
        // repository.
        fun getInstance() = instance
    }
}
