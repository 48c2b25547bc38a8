package com.telvabex.app.data.mock

/**
 * An item waiting in the ingest queue (voice note, photo, e-mail or EDI message).
 */
data class IngestItem(
    val id: String,
    val kind: IngestKind,
    val customerName: String,
    val text: String,
    val receivedAtMillis: Long,
    /** Seconds; 0 if unknown. */
    val durationSec: Int = 0,
    /** One value per waveform bar. */
    val amplitudes: List<Float> = emptyList(),
    /** Tokens flagged as uncertain in the text. */
    val uncertainTokens: List<String> = emptyList(),
)
