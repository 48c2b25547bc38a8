package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** Respuesta del chat de agentes. */
@Serializable
data class AgentChatReply(
    val reply: String = "",
    val chips: List<AgentChip> = emptyList(),
)
