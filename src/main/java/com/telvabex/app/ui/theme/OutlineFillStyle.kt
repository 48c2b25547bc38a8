/*
 * Bundles fill, border and content colors with a border width.
 */
package com.telvabex.app.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class OutlineFillStyle(
    val fill: Color,
    val border: Color,
    val borderWidth: Dp,
    val content: Color,
)
