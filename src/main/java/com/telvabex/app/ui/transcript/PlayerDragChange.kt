/*
 * Copies each incoming fraction into the shared drag state; a non-null value marks a drag in
 * progress.
 */
package com.telvabex.app.ui.transcript

import androidx.compose.runtime.MutableState

private class PlayerDragChange(
    private val drag: MutableState<Float?>,
) : (Float) -> Unit {
    override fun invoke(fraction: Float) {
        drag.value = fraction
    }
}
