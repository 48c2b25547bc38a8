package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** A suggested action under an agent reply; kind says what tapping it does. */
@Serializable
data class AgentChip(
    val label: String = "",
    val kind: String = "",
    val detail: String = "",
)
