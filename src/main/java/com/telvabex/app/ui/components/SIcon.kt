package com.telvabex.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp

/**
 * A small icon named by [name], at an exact size: the name's initial drawn in [tint], bold when the
 * stroke is heavy.
 */
@Composable
fun SIcon(name: String, size: Dp, tint: Color, stroke: Float) {
    val fontSize = with(LocalDensity.current) { (size * 0.8f).toSp() }
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        Text(name.take(1).uppercase(), color = tint, fontSize = fontSize, fontWeight = if (stroke >= 2f) FontWeight.Bold else FontWeight.Medium)
    }
}
