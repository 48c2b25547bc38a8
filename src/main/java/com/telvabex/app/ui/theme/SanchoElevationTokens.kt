/*
 * Seven elevation levels, rising one dp per step from flat at 0 to toast at 6.
 */
package com.telvabex.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class SanchoElevationTokens(
    val flat: Dp = 0.dp,
    val hairline: Dp = 1.dp,
    val card: Dp = 2.dp,
    val sticky: Dp = 3.dp,
    val sheet: Dp = 4.dp,
    val popover: Dp = 5.dp,
    val toast: Dp = 6.dp,
)
