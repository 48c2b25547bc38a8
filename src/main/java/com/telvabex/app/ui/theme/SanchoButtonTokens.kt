/*
 * Holds three button size steps, 32, 40 and 48 dp by default.
 */
package com.telvabex.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class SanchoButtonTokens(
    val sm: Dp = 32.dp,
    val md: Dp = 40.dp,
    val lg: Dp = 48.dp,
)
