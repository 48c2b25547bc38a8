/*
 * Assembles a JSON body by hand, always with task_key and with enabled and cadence added only when
 * non-null, then posts it through postJson to the named agent's tasks path on the IO dispatcher.
 * The reply is not read.
 */
package com.telvabex.app.data

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.serializer

// ─────────────────────────────────────────────────────────────────────────
// Generic agent config writer. POST /api/agent/{agent}/tasks
//   body: {task_key, enabled?, cadence?}
// ─────────────────────────────────────────────────────────────────────────
suspend fun ApiClient.setAgentTask(
    taskKey: String,
    enabled: Boolean?,
    cadence: String?,
    agent: String,
): Unit = withContext(Dispatchers.IO) {
    val body = buildString {
        append("{\"task_key\":") ; append(json.encodeToString(String.serializer(), taskKey))
        // A null leaves the key out instead of writing JSON null; enabled=false with cadence=null
        // gives {"task_key":"k","enabled":false}.
        if (enabled != null) append(",\"enabled\":").append(enabled)
        if (cadence != null) {
            append(",\"cadence\":")
            append(json.encodeToString(String.serializer(), cadence))
        }
        append("}")
    }
    // The agent name is URL-encoded as form data, so a space becomes + rather than %20.
    postJson("$base/api/agent/${URLEncoder.encode(agent, "UTF-8")}/tasks", body)
}
