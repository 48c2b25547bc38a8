package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** Reply to resolving a report. */
@Serializable
data class ReportResolveResult(val ok: Boolean = false)
