package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** One speaker turn; start and end are seconds into the audio. */
@Serializable
data class TranscriptUtterance(
    val start: Double? = null,
    val end: Double? = null,
    val speaker: Int = 0,
    val text: String = "",
)
