package com.telvabex.app.ui.conversation

import com.telvabex.app.data.MessageDto

/** What the conversation screen shows: the messages, load and send progress, the reply target. */
data class ConvState(
    val messages: List<MessageDto> = emptyList(),
    val loading: Boolean = true,
    val error: String? = null,
    val sending: Boolean = false,
    val replyTo: MessageDto? = null,
    val reactions: Map<String, String> = emptyMap(),
)
