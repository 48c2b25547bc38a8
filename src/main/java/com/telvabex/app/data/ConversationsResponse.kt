/*
 * Wraps the conversation list, and a missing conversations key decodes to an empty list.
 */
package com.telvabex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ConversationsResponse(
    val conversations: List<ConversationDto> = emptyList(),
)
