/*
 * Corner radius sizes in Dp, each a default that a constructor argument can replace.
 */
package com.telvabex.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class SanchoRadiusTokens(
  val xs: Dp = 4.dp,
  val sm: Dp = 6.dp,
  val base: Dp = 8.dp,
  val card: Dp = 12.dp,
  val sheet: Dp = 20.dp,
  val pill: Dp = 999.dp,
)
