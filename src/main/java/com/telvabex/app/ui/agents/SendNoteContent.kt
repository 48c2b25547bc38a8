/*
 * Shows the send result note inside AnimatedVisibility content, reading both states on each
 * composition.
 */
package com.telvabex.app.ui.agents

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Compose-wrapped lambda for AnimatedVisibility content.
 */
internal class SendNoteContent(
    private val sendNote: MutableState<String?>,
    private val sendOk: MutableState<Boolean?>,
) {
    @Composable
    fun invoke(scope: AnimatedVisibilityScope) {
        // A null note becomes empty text, and a null ok flag passes through as it is.
        ResultNote(sendNote.value.orEmpty(), sendOk.value)
    }
}
