package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** Respons yang membawa HTML widget. */
@Serializable
data class BuildWidgetReply(val html: String = "")
