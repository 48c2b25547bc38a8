/*
 * Carries one message record for kotlinx.serialization, with optional text, media URL and type
 * lists, reply references and transcript details.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

/**
 * Only id, phone_number and role must be present when decoding; any other absent key takes its
 * default.
 */
@Serializable
data class MessageDto(
    val id: String,
    val phone_number: String,
    val role: String,
    val message_text: String? = null,
    val message_type: String = "text",
    val media_urls: List<String> = emptyList(),
    val media_types: List<String> = emptyList(),
    val wa_message_id: String? = null,
    val reply_to_wa_id: String? = null,
    val reply_to_text: String? = null,
    val transcript: String? = null,
    val transcript_status: String = "none",
    val transcript_meta: TranscriptMeta = TranscriptMeta(),
    val created_at: String = "",
)
