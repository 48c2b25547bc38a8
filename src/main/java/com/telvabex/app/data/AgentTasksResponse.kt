/*
 * Wraps the task list, and a missing tasks field decodes as an empty list.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AgentTasksResponse(val tasks: List<AgentTaskDto> = emptyList())
