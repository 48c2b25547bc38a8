package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** The customer's voice auto-reply after a change; configured is false when no voice is set up. */
@Serializable
data class VoiceToggleResponse(
    val configured: Boolean = false,
    val elevenlabs_autoreply_enabled: Boolean = false,
)
