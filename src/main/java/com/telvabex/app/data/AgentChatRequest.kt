/*
 * Serializable chat request whose agent defaults to "orders"; messages are required.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AgentChatRequest(
    val agent: String = "orders",
    val messages: List<AgentChatMsg>,
)
