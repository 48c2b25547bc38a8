/*
 * Disposal hook that asks the shared player to pause this card's audio URL when the effect leaves
 * composition.
 */
package com.telvabex.app.ui.transcript

import androidx.compose.runtime.DisposableEffectResult

import com.telvabex.app.ui.components.VoicePlayback

private class TranscriptCardAudioDisposable(
    private val audioUrl: String,
) : DisposableEffectResult {
    override fun dispose() {
        VoicePlayback.pauseIfUrl(audioUrl)
    }
}
