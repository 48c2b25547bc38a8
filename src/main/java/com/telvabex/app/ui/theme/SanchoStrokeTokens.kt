/*
 * Line widths in Dp: a 1.dp hairline and a 1.5.dp thick stroke.
 */
package com.telvabex.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class SanchoStrokeTokens(
  val hairline: Dp = 1.dp,
  val thick: Dp = 1.5.dp,
)
