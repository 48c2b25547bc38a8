/*
 * Serializable reply; missing fields decode as ok false and operator_state "takeover".
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class TakeoverResponse(
    val ok: Boolean = false,
    val operator_state: String = "takeover",
)
