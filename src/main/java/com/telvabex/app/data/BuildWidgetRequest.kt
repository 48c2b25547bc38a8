package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** Request untuk menyusun widget. */
@Serializable
data class BuildWidgetRequest(
    val agent: String,
    val spec: String
)
