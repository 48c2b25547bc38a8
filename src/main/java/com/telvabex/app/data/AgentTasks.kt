package com.telvabex.app.data

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

// Reads the `tasks` array of the reply. Each row is decoded independently: a malformed
// row is skipped rather than throwing the whole list away.
internal suspend fun ApiClient.agentTasks(agent: String): List<AgentTaskDto> = withContext(Dispatchers.IO) {
    // A missing `tasks` key yields an empty list, but a body that isn't an object throws.
    val arr = ApiClient.json.parseToJsonElement(
        ApiClient.getBody("${ApiClient.base}/api/agent/${URLEncoder.encode(agent, "UTF-8")}/tasks")
    ).jsonObject["tasks"]?.jsonArray ?: return@withContext emptyList()
    // Rows that fail to decode become null and are dropped, so order holds among survivors.
    arr.mapNotNull { runCatching { ApiClient.json.decodeFromJsonElement(AgentTaskDto.serializer(), it) }.getOrNull() }
}
