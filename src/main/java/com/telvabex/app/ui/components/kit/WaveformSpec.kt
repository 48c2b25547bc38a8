/*
 * Holds fixed sizes for waveform bars, plus one unitless Float constant.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Size constants for the waveform bars. */
object WaveformSpec {
    const val gate: Float = 0.2f
    val barW: Dp = 2.dp
    val barGap: Dp = 1.5.dp
    val barMin: Dp = 3.dp
    val barMax: Dp = 18.dp
    val waveHeight: Dp = 24.dp
}
