/*
 * Models one agent task as decoded by kotlinx.serialization.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * Defaults let absent fields decode, and the property names are used as the serialized keys
 * exactly as written.
 */
@Serializable
data class AgentTaskDto(
    val task_key: String = "",
    val agent_id: String = "",
    val enabled: Boolean = true,
    val cadence: String = "weekly",
    val last_run_at: String? = null,
    val last_result: TaskResultDto = TaskResultDto(),
    val running: Boolean = false,
    val seeded: Boolean = false,
)
