/*
 * Writes each previewed fraction into the shared drag state, overwriting whatever value it held
 * before.
 */
package com.telvabex.app.ui.transcript

import androidx.compose.runtime.MutableState

private class PlayerDragPreview(
    private val drag: MutableState<Float?>,
) : (Float) -> Unit {
    override fun invoke(fraction: Float) {
        drag.value = fraction
    }
}
