/*
 * Tap handler that passes the context and this card's audio URL to the shared player's toggle.
 */
package com.telvabex.app.ui.transcript

import android.content.Context

import com.telvabex.app.ui.components.VoicePlayback

private class TranscriptPlayerToggle(
    private val ctx: Context,
    private val audioUrl: String,
) : () -> Unit {
    override fun invoke() {
        VoicePlayback.toggle(ctx, audioUrl)
    }
}
