/*
 * Holds three icon size steps, 16, 20 and 24 dp by default.
 */
package com.telvabex.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class SanchoIconTokens(
    val sm: Dp = 16.dp,
    val md: Dp = 20.dp,
    val lg: Dp = 24.dp,
)
