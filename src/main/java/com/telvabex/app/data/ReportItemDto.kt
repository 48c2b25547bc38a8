package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** One report or escalation from the agent; scope "wa.<digits>" names a customer. */
@Serializable
data class ReportItemDto(
    val id: Long = 0,
    val kind: String = "",
    val scope: String? = null,
    val ts: String = "",
    val detail: String = "",
)
