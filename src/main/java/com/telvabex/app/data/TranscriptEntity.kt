package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** A term found in a transcript; order_line_index points at the order line it fed. */
@Serializable
data class TranscriptEntity(
    val text: String = "",
    val category: String = "",
    val order_line_index: Int = 0,
)
