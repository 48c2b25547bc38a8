package com.telvabex.app.ui.agents.feature

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.reducedMotion
import com.telvabex.app.ui.theme.sanchoMono
import com.telvabex.app.ui.theme.tokens
import java.util.ArrayList
import kotlin.math.max

/**
 * AgentKit — shared visual toolkit for the agent dashboards: texture modifiers,
 * an enter animation, cards, stat blocks, icon tiles, sparklines, segment bars
 * and euro formatting. Colours and shapes resolve from [tokens] so they follow
 * the active theme.
 */

/** An agent's accent: the base colour, a deeper one for text, a pale wash, and content on base. */
data class AgentAccent(val base: Color, val deep: Color, val dim: Color, val on: Color)

/**
 * Resolve the accent triad for an agent. Every agent currently shares the Cana
 * accent from the active theme tokens.
 */
@Composable
fun agentAccent(id: String): AgentAccent {
    val c = tokens().color
    val shared = AgentAccent(c.accentCana, c.accentCanaDeep, c.accentCanaDim, c.onAccentCana)
    return when (id) {
        "orders" -> shared
        "cashflow" -> shared
        "storefront" -> shared
        "deliveries" -> shared
        else -> shared
    }
}

// ─────────────────── Texture modifiers (accent-subtle) ───────────────────────

/** Faint dot-grid texture painted under the content. */
fun Modifier.dotGrid(color: Color, spacing: Dp = 20.dp, dot: Dp = 1.2.dp): Modifier =
    this.drawWithCache {
        // The floor stops a zero or tiny spacing from looping over huge numbers of dots.
        val step = spacing.toPx().coerceAtLeast(2f)
        val r = dot.toPx()
        onDrawBehind {
            // Starting at half a step centres each dot in its cell.
            var y = step / 2
            while (y < size.height) {
                var x = step / 2
                while (x < size.width) {
                    drawCircle(color, r, Offset(x, y))
                    x += step
                }
                y += step
            }
        }
    }

/** Blueprint grid of thin vertical and horizontal lines. */
fun Modifier.blueprintGrid(color: Color, spacing: Dp = 28.dp, width: Dp = 1.dp): Modifier =
    this.drawWithCache {
        // The floor guards against a zero spacing, which would never advance the loop.
        val step = spacing.toPx().coerceAtLeast(4f)
        val w = width.toPx()
        onDrawBehind {
            var x = 0f
            // Starts at 0 with <= so lines fall on both edges when the size is a multiple of the
            // step.
            while (x <= size.width) {
                drawLine(color, Offset(x, 0f), Offset(x, size.height), w)
                x += step
            }
            var y = 0f
            while (y <= size.height) {
                drawLine(color, Offset(0f, y), Offset(size.width, y), w)
                y += step
            }
        }
    }

/** Fine static noise (grain) — cached so it is cheap to redraw. */
fun Modifier.grain(color: Color, count: Int = 900, seed: Long = 7L): Modifier =
    this.drawWithCache {
        // The points are built in the cache block, so they are recomputed only when the size
        // changes. The same seed always gives the same pattern.
        var s = seed
        val pts = ArrayList<Offset>(count)
        repeat(count) {
            // tiny deterministic LCG so the grain is stable across recomposes
            s = s * 6364136223846793005L + 1442695040888963407L
            // Long multiplication wraps modulo 2^64. The top 31 bits divided by 2^31 give a
            // fraction in [0, 1).
            val ux = (s ushr 33) / 2147483648.0
            s = s * 6364136223846793005L + 1442695040888963407L
            val uy = (s ushr 33) / 2147483648.0
            pts.add(Offset((size.width * ux).toFloat(), (size.height * uy).toFloat()))
        }
        onDrawBehind {
            for (p in pts) drawCircle(color, 0.7f, p)
        }
    }

// ─────────────────── Enter animation ─────────────────────────────────────────

/**
 * Animated alpha for a card reveal: goes to 1 when [visible] and to 0 otherwise,
 * using the expressive motion spec, or the snappy one under reduced motion.
 * [step] keys the animation label.
 */
@Composable
fun springEnterAlpha(visible: Boolean, step: Int = 0): Float {
    val reduce = reducedMotion()
    val t = tokens()
    val target = if (visible) 1f else 0f
    val anim by animateFloatAsState(
        targetValue = target,
        animationSpec = if (reduce) t.motion.snappyOf() else t.motion.expressiveOf(),
        label = "enter$step",
    )
    return anim
}

// ─────────────────── Primitives ──────────────────────────────────────────────

/**
 * Mono eyebrow/kicker label in the given accent colour.
 */
@Composable
fun Kicker(text: String, accent: Color, modifier: Modifier = Modifier) {
    Text(
        text = text.uppercase(),
        modifier = modifier,
        color = accent,
        style = SanchoType.labelSm.copy(
            fontFamily = sanchoMono,
            letterSpacing = (SanchoType.labelSm.letterSpacing),
        ),
    )
}

/**
 * Dashboard card: `surface` fill, hairline `border`, `radius.card` corners and
 * [pad] padding (16dp by default). [textured] adds a faint dot-grid under the
 * content.
 */
@Composable
fun KitCard(
    modifier: Modifier = Modifier,
    textured: Boolean = false,
    pad: Dp = 16.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    val t = tokens()
    // Order matters here. The clip comes before the fill so the corners are rounded. The grid is
    // drawn after the fill so it stays visible, and behind the content.
    val base = modifier
        .clip(RoundedCornerShape(t.radius.card))
        .background(t.color.surface)
        .let { if (textured) it.dotGrid(t.color.border.copy(alpha = 0.55f), spacing = 18.dp) else it }
    Column(
        modifier = base.roundedBorder(t.stroke.hairline, t.color.border, t.radius.card).padding(pad),
        content = content,
    )
}

// Border drawn with the same rounded shape as the card's clip.
private fun Modifier.roundedBorder(width: Dp, color: Color, radius: Dp): Modifier =
    this.border(width, color, RoundedCornerShape(radius))

/**
 * Metric readout: mono eyebrow over a large numeric, with an optional sub line.
 */
@Composable
fun StatBlock(
    label: String,
    value: String,
    accent: Color,
    modifier: Modifier = Modifier,
    sub: String? = null,
) {
    val t = tokens()
    Column(modifier = modifier) {
        Kicker(label, accent)
        Spacer(Modifier.height(t.space.xs))
        Text(
            text = value,
            color = t.color.fg,
            style = SanchoType.display.copy(fontWeight = FontWeight.SemiBold),
        )
        if (sub != null) {
            Spacer(Modifier.height(t.space.xxs))
            Text(text = sub, color = t.color.muted, style = SanchoType.bodySm)
        }
    }
}

/**
 * Semantic icon tile: tinted `accent.dim` fill, `radius.base` corners,
 * `accent.deep` glyph.
 */
@Composable
fun AccentTile(
    icon: ImageVector,
    accent: AgentAccent,
    modifier: Modifier = Modifier,
    size: Dp = 36.dp,
) {
    val t = tokens()
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(t.radius.base))
            .background(accent.dim),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(size * 0.55f),
            tint = accent.deep,
        )
    }
}

/**
 * Sparkline drawn on Canvas: the series as straight segments with a gradient
 * area fill and an end point dot. [progress] (0..1) limits how much of the
 * series is drawn. Nothing is drawn for fewer than two values.
 */
@Composable
fun Sparkline(
    values: List<Float>,
    accent: Color,
    modifier: Modifier = Modifier,
    progress: Float = 1f,
) {
    if (values.size < 2) return
    Canvas(modifier = modifier) {
        val lo = values.min()
        val hi = values.max()
        // A flat series has hi == lo, so the floor avoids dividing by zero. Every point then maps
        // to the bottom of the padded band.
        val span = (hi - lo).coerceAtLeast(0.0001f)
        val n = values.size
        // Spreads the points over the full width, for example 5 values across 200 px gives dx =
        // 50.
        val dx = size.width / (n - 1)
        // Keeps 12% of the height clear at top and bottom so the stroke and end dot are not
        // clipped at the extremes.
        val padY = size.height * 0.12f
        // [progress] is clamped to 0..1, so an overshooting value never takes shown past n. At 0
        // the first segment is still drawn.
        val shown = max(2, (n * progress.coerceIn(0f, 1f)).toInt())

        // Canvas y grows downward, so higher values are subtracted from the bottom.
        fun y(v: Float) = size.height - padY - ((v - lo) / span) * (size.height - 2 * padY)

        // line through the first `shown` points
        val line = Path().apply { moveTo(0f, y(values[0])) }
        for (i in 1 until shown) line.lineTo(i * dx, y(values[i]))

        // soft area fill under the (partial) line
        val area = Path().apply { addPath(line); lineTo((shown - 1) * dx, size.height); lineTo(0f, size.height); close() }
        drawPath(
            area,
            brush = Brush.verticalGradient(0f to accent.copy(alpha = 0.20f), 1f to accent.copy(alpha = 0f)),
        )
        drawPath(
            line,
            color = accent,
            style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round),
        )
        // end point
        val ex = (shown - 1) * dx
        val ey = y(values[shown - 1])
        drawCircle(accent, 3.2.dp.toPx(), Offset(ex, ey))
        drawCircle(Color.White, 1.4.dp.toPx(), Offset(ex, ey))
    }
}

/**
 * Proportional stacked bar: [segments] are (weight, color) pairs laid out
 * across a rounded track as rounded segments separated by [gap].
 */
@Composable
fun SegmentBar(
    segments: List<Pair<Float, Color>>,
    modifier: Modifier = Modifier,
    height: Dp = 12.dp,
    gap: Dp = 3.dp,
) {
    val t = tokens()
    // The floor keeps the division finite when all weights are zero. With weights 3 and 1, the
    // shares are 0.75 and 0.25 of the width left after the gaps.
    val total = segments.sumOf { it.first.toDouble() }.toFloat().coerceAtLeast(0.0001f)
    Row(
        modifier = modifier
            .height(height)
            .clip(RoundedCornerShape(t.radius.pill)),
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalAlignment = Alignment.Top,
    ) {
        segments.forEach { (w, color) ->
            Box(
                modifier = Modifier
                    .weight(max(w / total, 0.001f))
                    .fillMaxWidth()
                    .height(height)
                    .clip(RoundedCornerShape(t.radius.sm))
                    .background(color),
            )
        }
    }
}

/**
 * Format a euro amount with thousands separators → "€3,912.40" (or "€3,912"
 * when [decimals] is false). Negative amounts get a leading minus sign.
 */
fun euro(amount: Double, decimals: Boolean = false): String {
    // The sign is taken off first so grouping only sees digits, then added back as "−€" using the
    // Unicode minus sign rather than a hyphen.
    val neg = amount < 0
    val a = kotlin.math.abs(amount)
    // With decimals the amount is rounded to cents first, so 3.999 carries into "4.00".
    val totalCents = Math.round(a * 100)
    val whole = if (decimals) totalCents / 100 else a.toLong()
    // Grouping works from the right by reversing: 3912 → "2193" → "219","3" → "219,3" → "3,912".
    val wholeStr = whole.toString()
        .reversed()
        .chunked(3)
        .joinToString(",")
        .reversed()
    val body = if (decimals) {
        val cents = totalCents % 100
        "$wholeStr." + cents.toString().padStart(2, '0')
    } else wholeStr
    return (if (neg) "−€" else "€") + body
}
