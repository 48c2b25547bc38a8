/*
 * Serializable customer settings, including a list of CallWindow entries.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding succeeds when keys are missing.
 */
@Serializable
data class CustomerSettings(
    val phone_number: String = "",
    val display_name: String = "",
    val elevenlabs_autoreply_enabled: Boolean = false,
    val auto_windows: List<CallWindow> = emptyList(),
)
