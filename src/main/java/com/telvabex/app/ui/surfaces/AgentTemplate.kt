package com.telvabex.app.ui.surfaces

/**
 * Source names in reads are joined with " · " into one display string.
 */
data class AgentTemplate(
    val name: String,
    val role: String,      // what it does
    val reads: String,     // data sources
    val enabled: Boolean,
)
