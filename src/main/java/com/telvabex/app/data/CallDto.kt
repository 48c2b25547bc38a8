/*
 * Describes one call as decoded by kotlinx.serialization, with state flags, timestamps, lines, an
 * order draft and a location.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * Decoding needs only id; any absent key takes the default shown, and keys must match the
 * snake_case property names exactly.
 */
@Serializable
data class CallDto(
    val id: String,
    val phone_number: String = "",
    val active: Boolean = false,
    val mode: String = "live",
    val operator_state: String = "agent",
    val spectatable: Boolean = false,
    val started_at: String = "",
    val ended_at: String? = null,
    val lines: List<String> = emptyList(),
    val subtitle: String = "",
    val order_draft: CallOrderDraftDto = CallOrderDraftDto(),
    val location: CallLocationDto = CallLocationDto(),
)
