package com.telvabex.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

/**
 * A small decorative icon at an exact size. The Material icons are filled shapes, so the stroke
 * width a line-icon set would use leaves them as they are.
 */
@Composable
fun SIcon(icon: ImageVector, size: Dp, tint: Color, strokeWidth: Float) {
    Icon(icon, contentDescription = null, modifier = Modifier.size(size), tint = tint)
}
