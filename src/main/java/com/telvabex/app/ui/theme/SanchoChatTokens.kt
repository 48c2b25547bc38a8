/*
 * Holds default dp sizes and limits for chat bubbles, images, waveforms, avatars and the play
 * control; callers can override any of them through the constructor or copy.
 */
package com.telvabex.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class SanchoChatTokens(
    val bubbleMaxWidth: Dp = 250.dp,
    val imageMaxWidth: Dp = 290.dp,
    val imageMaxHeight: Dp = 360.dp,
    val vnWidth: Dp = 250.dp,
    val vnWaveWidth: Dp = 132.dp,
    val waveHeight: Dp = 24.dp,
    val avatar: Dp = 42.dp,
    val play: Dp = 34.dp,
    val bubbleRadius: Dp = 7.5.dp,
)
