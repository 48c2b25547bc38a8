/*
 * Draws a scrolling showcase of shared placeholder states: a loading skeleton, two empty states
 * and an error state, each under an uppercase label. StatesSurface stacks these in a LazyColumn
 * and passes only fixed strings and icons into EmptyState, ErrorState and OrderCardSkeleton.
 * OrderCardSkeleton builds its rows from ShimmerBar, which checks reducedMotion() before deciding
 * whether to animate. All colours, spacing, radii and elevation come from tokens() in each
 * composable, so the only thing the pieces share is the theme.
 */
package com.telvabex.app.ui.surfaces

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CloudOff
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.reducedMotion
import com.telvabex.app.ui.theme.tokens

/* ---------------- Shared loading / empty / error states ---------------- */

@Composable
fun StatesSurface() {
    // Tokens are read during composition, so a theme change recomposes this list with the new
    // values.
    val tk = tokens()
    // The bottom padding is larger than the top, leaving extra room below the last card once the
    // list is scrolled to the end; spacedBy puts the xxl gap between items, not around them.
    LazyColumn(
        Modifier.fillMaxSize().background(tk.color.bg),
        contentPadding = PaddingValues(
            start = tk.space.lg,
            top = tk.space.md,
            end = tk.space.lg,
            bottom = tk.space.huge,
        ),
        verticalArrangement = Arrangement.spacedBy(tk.space.xxl),
    ) {
        // The header item uses the heading style, while the other sections use smaller label text
        // in the faint colour.
        item {
            Column(verticalArrangement = Arrangement.spacedBy(tk.space.sm)) {
                Text("LOADING STATES", color = tk.color.fg, style = SanchoType.heading)
                Text(
                    "Shimmer matches the shape it is replacing.",
                    color = tk.color.muted,
                    style = SanchoType.bodySm,
                )
            }
        }

        item {
            Column(verticalArrangement = Arrangement.spacedBy(tk.space.md)) {
                Text("LOADING — ORDER CARD", color = tk.color.faint, style = SanchoType.label)
                OrderCardSkeleton()
            }
        }

        item {
            Column(verticalArrangement = Arrangement.spacedBy(tk.space.md)) {
                Text("EMPTY STATES", color = tk.color.faint, style = SanchoType.label)
                EmptyState(
                    icon = Icons.Rounded.Inventory2,
                    title = "No cards here yet",
                    body = "Your collection is ready for its first pull. " +
                        "Open a pack and the good ones land right here.",
                    actionLabel = "Open a pack",
                )
            }
        }

        // This second empty state sits in its own item without a label, so it reads as part of the
        // EMPTY STATES section above.
        item {
            Column(verticalArrangement = Arrangement.spacedBy(tk.space.md)) {
                EmptyState(
                    icon = Icons.Rounded.Search,
                    title = "Nothing matched your search",
                    body = "Try a different card or set — we " +
                        "will keep your filters.",
                    actionLabel = "Clear filters",
                )
            }
        }

        item {
            Column(verticalArrangement = Arrangement.spacedBy(tk.space.md)) {
                Text("ERROR STATE", color = tk.color.faint, style = SanchoType.label)
                ErrorState(
                    title = "Couldn't connect",
                    body = "Check your connection and try again.",
                )
            }
        }
    }
}

// ---------------- Empty state ----------------

@Composable
internal fun EmptyState(
    icon: ImageVector,
    title: String,
    body: String,
    actionLabel: String,
) {
    // EmptyState, ErrorState and OrderCardSkeleton all wrap their content in the same card frame:
    // card radius, surface colour and a hairline shadow.
    val tk = tokens()
    val shape = RoundedCornerShape(tk.radius.card)
    Surface(
        Modifier.fillMaxWidth(),
        shape = shape,
        color = tk.color.surface,
        shadowElevation = tk.elevation.hairline,
    ) {
        Column(
            Modifier.padding(tk.space.xxl),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(tk.space.md),
        ) {
            // A 56dp circular well on surface2 holds the 26dp icon, which leaves a 15dp ring
            // around it.
            Box(
                Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(tk.color.surface2),
                contentAlignment = Alignment.Center,
            ) {
                // A null contentDescription makes the icon decorative for accessibility services,
                // so the title and body text carry the meaning.
                Icon(
                    icon,
                    null,
                    Modifier.size(26.dp),
                    tint = tk.color.faint,
                )
            }
            Text(
                title,
                color = tk.color.fg,
                style = SanchoType.heading,
                textAlign = TextAlign.Center,
            )
            Text(
                body,
                color = tk.color.muted,
                style = SanchoType.bodySm,
                textAlign = TextAlign.Center,
            )
            // Action affordance — squish press.
            Row(
                Modifier
                    .clip(RoundedCornerShape(tk.radius.pill))
                    .background(tk.color.surface2)
                    .squishClick(onClick = {})
                    .padding(
                        horizontal = tk.space.lg,
                        vertical = tk.space.sm,
                    ),
            ) {
                // On the enclosing Row, clip comes before background so the fill is rounded, and
                // padding comes after squishClick so the whole padded pill reacts to presses.
                Text(
                    actionLabel,
                    color = tk.color.fg,
                    style = SanchoType.label,
                )
            }
        }
    }
}

// ---------------- Error state ----------------

@Composable
internal fun ErrorState(
    title: String,
    body: String,
    onRetry: () -> Unit = {},
) {
    val tk = tokens()
    val shape = RoundedCornerShape(tk.radius.card)
    Surface(
        Modifier.fillMaxWidth(),
        shape = shape,
        color = tk.color.surface,
        shadowElevation = tk.elevation.hairline,
    ) {
        // The error card is laid out horizontally as icon, text column and retry pill, all centred
        // vertically against the tallest child.
        Row(
            Modifier
                .padding(tk.space.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(tk.color.redDim),
                contentAlignment = Alignment.Center,
            ) {
                // The red text tint on the dimmer red background marks this card as an error
                // without filling the whole card with colour.
                Icon(
                    Icons.Rounded.CloudOff,
                    null,
                    Modifier.size(20.dp),
                    tint = tk.color.redText,
                )
            }
            Spacer(Modifier.width(tk.space.md))
            // weight(1f) gives the text column all the width left after the icon, spacers and
            // pill, so long text wraps inside it and the retry pill stays at the end of the row.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(tk.space.xxs),
            ) {
                Text(title, color = tk.color.fg, style = SanchoType.heading)
                Text(body, color = tk.color.muted, style = SanchoType.bodySm)
            }
            Spacer(Modifier.width(tk.space.md))
            // Retry affordance — squish press.
            Row(
                Modifier
                    .clip(RoundedCornerShape(tk.radius.pill))
                    .background(tk.color.surface2)
                    .squishClick(onClick = onRetry)
                    .padding(
                        horizontal = tk.space.md,
                        vertical = tk.space.sm,
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Rounded.Refresh,
                    null,
                    Modifier.size(16.dp),
                    tint = tk.color.fg,
                )
                // The small xs gap keeps the refresh icon and the Retry label reading as one
                // button.
                Spacer(Modifier.width(tk.space.xs))
                Text(
                    "Retry",
                    color = tk.color.fg,
                    style = SanchoType.label,
                )
            }
        }
    }
}

// ---------------- Loading skeleton ----------------

@Composable
internal fun OrderCardSkeleton() {
    // The skeleton mirrors an order card: a title with a status pill, a divider, two line rows, a
    // stronger divider and a final row.
    val tk = tokens()
    val shape = RoundedCornerShape(tk.radius.card)
    Surface(
        Modifier.fillMaxWidth(),
        shape = shape,
        color = tk.color.surface,
        shadowElevation = tk.elevation.hairline,
    ) {
        Column(
            Modifier.padding(tk.space.lg),
            verticalArrangement = Arrangement.spacedBy(tk.space.md),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With fill = false, the weighted bar may shrink below its 160dp to fit its share
                // of free width but is never stretched; the weighted spacer takes the other share,
                // pushing the 64dp pill toward the end.
                ShimmerBar(160.dp, 18.dp, Modifier.weight(1f, fill = false))
                Spacer(Modifier.weight(1f))
                // Passing the pill radius overrides ShimmerBar's default small-radius shape, so
                // this placeholder matches a badge.
                ShimmerBar(64.dp, 22.dp, shape = RoundedCornerShape(tk.radius.pill))
            }
            // The 1dp divider is drawn as a filled Box rather than a shimmer, so it stays still
            // while the bars animate.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(tk.color.border)
            )
            // Two identical rows stand in for line items; each pairs a shrinkable 120dp label bar
            // with a fixed 48dp value bar.
            repeat(2) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ShimmerBar(120.dp, 14.dp, Modifier.weight(1f, fill = false))
                    Spacer(Modifier.weight(1f))
                    ShimmerBar(48.dp, 14.dp)
                }
            }
            // borderStrong makes this divider heavier than the first one, setting the last row
            // apart from the line items.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(tk.color.borderStrong)
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                ShimmerBar(44.dp, 14.dp)
                Spacer(Modifier.weight(1f))
                ShimmerBar(80.dp, 18.dp)
            }
        }
    }
}

// Placeholder bar; a sweeping gradient unless reduced motion is on, then a flat fill.
@Composable
private fun ShimmerBar(
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    shape: Shape? = null,
) {
    val tk = tokens()
    val reduce = reducedMotion()
    // A null shape falls back to the small token radius, so only callers that want another shape
    // need to pass one.
    val resolvedShape = shape ?: RoundedCornerShape(tk.radius.sm)
    val base = tk.color.surface2
    val highlight = tk.color.elevated
    // width and height are added after the caller's modifier, so a caller's weight is applied
    // first and the fixed size is then limited by the width that weight allows.
    val box = modifier
        .width(width)
        .height(height)
        .clip(resolvedShape)
    // The early return skips rememberInfiniteTransition, so no animation frames run when reduced
    // motion is on.
    if (reduce) {
        Box(box.background(base))
        return
    }
    // x moves linearly from 0 to 1 every 1200 ms, then jumps back to 0 because the repeat mode is
    // Restart.
    val transition = rememberInfiniteTransition(label = "shimmer")
    val x by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "shimmer.x",
    )
    // The gradient band is 300px wide and slides with x: at x = 0 it spans -300 to 0, fully off
    // the left edge; at x = 0.5 it spans 0 to 300; at x = 1 it spans 300 to 600. Outside the band
    // the end colours are extended, so the rest of the bar shows base. The offsets are in pixels
    // and do not scale with the bar, so a short bar shows the highlight for only part of each
    // cycle.
    Box(
        box.background(
            Brush.linearGradient(
                listOf(base, highlight, base),
                start = Offset(x * 600f - 300f, 0f),
                end = Offset(x * 600f, 0f),
            )
        )
    )
}
