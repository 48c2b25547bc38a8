package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** The report inbox; a reply without alerts decodes as empty. */
@Serializable
data class ReportsResponse(val alerts: List<ReportItemDto> = emptyList())
