package com.telvabex.app.ui.inbox

import com.telvabex.app.data.ConversationDto

/** UI-friendly inbox state. */
data class InboxState(
    val loading: Boolean = true,
    val conversations: List<ConversationDto> = emptyList(),
    val error: String? = null,
)
