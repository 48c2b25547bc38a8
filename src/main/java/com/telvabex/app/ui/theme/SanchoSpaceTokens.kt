/*
 * Spacing sizes in Dp, rising field by field from 2.dp to 64.dp.
 */
package com.telvabex.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * xxs2 at 3.dp falls between xxs and xs.
 */
data class SanchoSpaceTokens(
  val xxs: Dp = 2.dp,
  val xxs2: Dp = 3.dp,
  val xs: Dp = 4.dp,
  val sm: Dp = 8.dp,
  val md: Dp = 12.dp,
  val lg: Dp = 16.dp,
  val xl: Dp = 20.dp,
  val xxl: Dp = 24.dp,
  val xxxl: Dp = 32.dp,
  val huge: Dp = 48.dp,
  val giant: Dp = 64.dp,
)
