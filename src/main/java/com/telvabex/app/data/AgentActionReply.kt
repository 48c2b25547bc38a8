/*
 * Serializable reply with a success flag, title and value; absent fields decode to false or empty
 * strings.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AgentActionReply(
    val ok: Boolean = false,
    val title: String = "",
    val value: String = ""
)
