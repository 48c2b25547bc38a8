/*
 * Builds an AgentActionRequest from the four strings in argument order, sends it as JSON and
 * decodes the reply on the IO dispatcher.
 */
package com.telvabex.app.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Posts an action for an agent and returns the decoded reply.
internal suspend fun ApiClient.agentAction(agent: String, kind: String, detail: String, label: String): AgentActionReply =
    withContext(Dispatchers.IO) {
        // A reply that does not fit AgentActionReply throws here.
        ApiClient.json.decodeFromString(
            AgentActionReply.serializer(),
            ApiClient.postJson("${ApiClient.base}/api/agent/action",
                ApiClient.json.encodeToString(AgentActionRequest.serializer(),
                    AgentActionRequest(agent, kind, detail, label))),
        )
    }
