package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** A message that matched a search, with the conversation it belongs to. */
@Serializable
data class SearchHitDto(
    val conversationId: String = "",
    val contactName: String = "",
    val messageId: String = "",
    val text: String = "",
)
