package com.telvabex.app.ui.agents

import com.telvabex.app.data.AgentChip

// One turn of the Rocoto chat; widget HTML and applied settings are optional.
private data class ChatTurn(
    val role: String,
    val text: String,
    val chips: List<AgentChip> = emptyList(),
    val widgetHtml: String? = null,
    val applied: AppliedConfig? = null,
)
