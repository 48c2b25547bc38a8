package com.telvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Chat with an agent; messages is the whole thread sent in one request.
internal suspend fun ApiClient.agentChat(agent: String, messages: List<AgentChatMsg>): AgentChatReply =
    withContext(Dispatchers.IO) {
        // The whole history is re-sent every call, so the request grows with each message in the
        // thread.
        ApiClient.json.decodeFromString(
            AgentChatReply.serializer(),
            ApiClient.postJson("${ApiClient.base}/api/agent/chat",
                ApiClient.json.encodeToString(AgentChatRequest.serializer(), AgentChatRequest(agent, messages))),
        )
    }
