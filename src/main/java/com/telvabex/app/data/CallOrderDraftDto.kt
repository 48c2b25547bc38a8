package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** The order the agent is drafting during a live call. */
@Serializable
data class CallOrderDraftDto(
    val lines: List<CallOrderLineDto> = emptyList(),
)
