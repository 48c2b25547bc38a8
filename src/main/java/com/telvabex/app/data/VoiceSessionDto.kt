package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** A voice session with the agent: the signed URL the voice page connects to. */
@Serializable
data class VoiceSessionDto(val signed_url: String = "")
