/*
 * Loads the metrics of one agent by GET, URL-encoding the name as a path segment, and decodes the
 * body into AgentMetricsDto.
 */
package com.telvabex.app.data

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ApiClient.agentMetrics(agent: String): AgentMetricsDto = withContext(Dispatchers.IO) {
    ApiClient.json.decodeFromString(AgentMetricsDto.serializer(),
        ApiClient.getBody("${ApiClient.base}/api/agent/${URLEncoder.encode(agent, "UTF-8")}/metrics"))
}
