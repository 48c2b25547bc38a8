/*
 * Offsets content left by 35% of leftward drag only; dragX -100 gives x -35, positive gives 0.
 */
package com.telvabex.app.ui.components

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

private class RecordingDragOffset(private val dragX: Float) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset = IntOffset(
        (dragX.coerceAtMost(0f) * 0.35f).toInt(),
        0,
    )
}
