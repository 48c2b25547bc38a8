package com.telvabex.app.ui.agents

// A titled value shown in the chat, with whether it was applied successfully.
internal data class AppliedConfig(
    val title: String,
    val value: String,
    val ok: Boolean,
)
