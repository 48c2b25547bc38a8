/*
 * Holds one conversation summary for kotlinx.serialization; fields absent from the input take
 * their defaults, so last_type becomes text.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ConversationDto(
    val phone_number: String,
    val name: String = "",
    val last_text: String = "",
    val last_at: String = "",
    val last_role: String = "",
    val last_type: String = "text",
)
