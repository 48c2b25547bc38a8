package com.telvabex.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.telvabex.app.ui.theme.tokens

private val TICK_W = 16.dp
private val TICK_H = 11.dp
private val TICK_STROKE = 1.5.dp

/**
 * Compact WhatsApp-style tick glyph.
 *  - [TickState.SENT] — a single check, faint grey.
 *  - any other state — a double check; green when [TickState.READ], faint grey otherwise.
 */
@Composable
fun WaTicks(state: TickState, modifier: Modifier = Modifier) {
    val t = tokens()
    // Only READ turns green; SENT and every other state stay faint grey.
    val color = if (state == TickState.READ) t.color.greenText else t.color.faint
    Canvas(modifier = modifier.size(TICK_W, TICK_H)) {
        val w = size.width
        val h = size.height
        val sw = TICK_STROKE.toPx()
        when (state) {
            // One check spans 0.44w, so a 0.27w shift centers its middle near 0.51w on the canvas.
            TickState.SENT -> check(color, sw, w, h, dx = w * 0.27f)
            else -> {
                check(color, sw, w, h, dx = 0f)
                // The second check is offset 0.30w over the first; together they span 0.02w to
                // 0.76w.
                check(color, sw, w, h, dx = w * 0.30f)
            }
        }
    }
}

/** A single ✓ stroke, laid out relative to the canvas size and shifted right by [dx]. */
private fun DrawScope.check(color: Color, sw: Float, w: Float, h: Float, dx: Float) {
    val p = Path().apply {
        // Points are fractions of the canvas; on the 16×11dp box the stroke runs from (0.32, 6.16)
        // down to (2.56, 8.8) and up to (7.36, 3.3) dp.
        moveTo(dx + w * 0.02f, h * 0.56f)
        lineTo(dx + w * 0.16f, h * 0.80f)
        lineTo(dx + w * 0.46f, h * 0.30f)
    }
    drawPath(
        path = p,
        color = color,
        style = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round),
    )
}
