/*
 * Serializable chat message that pairs a role string with its content text.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AgentChatMsg(val role: String, val content: String)
