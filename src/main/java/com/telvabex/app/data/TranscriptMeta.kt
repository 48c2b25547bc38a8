package com.telvabex.app.data

import kotlinx.serialization.Serializable

/** What the transcriber knows of an audio or call: length, speakers, utterances, entities. */
@Serializable
data class TranscriptMeta(
    val duration_sec: Double? = null,
    val num_speakers: Int? = null,
    val utterances: List<TranscriptUtterance> = emptyList(),
    val entities: List<TranscriptEntity> = emptyList(),
)
