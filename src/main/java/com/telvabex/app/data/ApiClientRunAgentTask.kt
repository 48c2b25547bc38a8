package com.telvabex.app.data

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * POST /api/agent/{agent}/task/{key}/run — runs an agent task. A failure reaches the caller.
 */
suspend fun ApiClient.runAgentTask(agent: String, taskKey: String): TaskResultDto = withContext(Dispatchers.IO) {
    json.decodeFromString(
        TaskResultDto.serializer(),
        postJson(
            "$base/api/agent/${URLEncoder.encode(agent, "UTF-8")}/task/${URLEncoder.encode(taskKey, "UTF-8")}/run",
            "{}",
        ),
    )
}
