package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** The outcome of an agent task run; blank before the first run. */
@Serializable
data class TaskResultDto(val status: String = "")
