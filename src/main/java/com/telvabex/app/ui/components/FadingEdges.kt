/*
 * Fades a composable's edges by drawing it into an offscreen layer and then painting gradient
 * rectangles over it with DstIn blending. DstIn keeps the content only as far as the gradient's
 * alpha allows: transparent at the edge, fully opaque further in.
 */
package com.telvabex.app.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Fades the content out over [top] at its top edge and [bottom] at its bottom edge. */
fun Modifier.fadingEdges(bottom: Dp = 0.dp, top: Dp = 0.dp): Modifier =
    graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            drawContent()
            fade(top.toPx(), fromTop = true)
            fade(bottom.toPx(), fromTop = false)
        }

private fun ContentDrawScope.fade(px: Float, fromTop: Boolean) {
    // A zero or negative width draws nothing, so the 0.dp defaults leave that edge untouched.
    if (px <= 0f) return
    val edge = if (fromTop) 0f else size.height
    // Example: with a height of 200 px and a bottom fade of 40 px, the gradient runs from
    // transparent at y 200 to opaque at y 160 and covers the rect from 160 to 200.
    val inner = if (fromTop) px else size.height - px
    drawRect(
        Brush.verticalGradient(listOf(Color.Transparent, Color.Black), startY = edge, endY = inner),
        topLeft = androidx.compose.ui.geometry.Offset(0f, if (fromTop) 0f else size.height - px),
        size = androidx.compose.ui.geometry.Size(size.width, px),
        blendMode = BlendMode.DstIn,
    )
}
