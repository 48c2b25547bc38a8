/*
 * Serializable agent action request; detail and label fall back to empty strings when omitted.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class AgentActionRequest(
    val agent: String,
    val kind: String,
    val detail: String = "",
    val label: String = "",
)
