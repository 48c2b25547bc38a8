/*
 * Provides the chat message interaction pieces: a reaction strip whose emojis pop in on entry, a
 * modifier that drags a bubble sideways to trigger a reply, a quoted-parent preview, and a
 * modifier that fades a highlight behind content. All sizes, colors and motion come from tokens()
 * and SanchoType, so changing a token reshapes every piece together. The swipe modifier keeps its
 * offset in an Animatable that each drag event moves and that springs back to zero on release or
 * cancel. The highlight modifier only draws, so it can be chained with the swipe modifier without
 * affecting gestures.
 */
package com.telvabex.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextOverflow
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.launch

/**
 * The six reaction strings are shown in list order, and a tap passes the exact string to onReact.
 */
private val QUICK_REACTIONS = listOf("\uD83D\uDC4D", "❤️", "\uD83D\uDE02", "\uD83D\uDE2E", "\uD83D\uDE22", "\uD83D\uDE4F")

/** Compact emoji reaction strip. */
@Composable
fun ReactionBar(
    onReact: (String) -> Unit,
    onMore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = tokens()
    // appeared starts false and the keyed-on-Unit effect sets it true once after the first
    // composition, so each emoji scales from 0.4 to 1 once per entry into composition.
    val appeared = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { appeared.value = true }
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(t.radius.pill),
        color = t.color.elevated,
        shadowElevation = t.elevation.toast,
        border = BorderStroke(t.stroke.hairline, t.color.border),
    ) {
        Row(
            modifier = Modifier.padding(
                horizontal = t.space.sm,
                vertical = t.space.xs + t.space.xxs,
            ),
            horizontalArrangement = Arrangement.spacedBy(t.space.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // index only gives each emoji's animation its own label.
            QUICK_REACTIONS.forEachIndexed { index, emoji ->
                val scale by animateFloatAsState(
                    targetValue = if (appeared.value) 1f else 0.4f,
                    animationSpec = t.motion.expressive,
                    label = "react$index",
                )
                // padding comes after clickable, so the tap area includes the padding around the
                // glyph.
                Text(
                    text = emoji,
                    style = SanchoType.title,
                    modifier = Modifier
                        .scale(scale)
                        .clip(CircleShape)
                        .clickable { onReact(emoji) }
                        .padding(t.space.xxs + t.space.xxs2),
                )
            }
            // This width adds to the spacedBy gap, so the more button sits slightly farther from
            // the last emoji.
            Spacer(Modifier.width(t.space.xxs))
            Box(
                modifier = Modifier
                    .size(t.button.sm + t.space.xxs)
                    .clip(CircleShape)
                    .background(t.color.saffronDim)
                    .clickable(onClick = onMore),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = "More reactions",
                    modifier = Modifier.size(t.icon.md),
                    tint = t.color.saffronText,
                )
            }
        }
    }
}

/**
 * Swipe a bubble to reply. A horizontal drag translates the content;
 * once past the threshold we fire haptic feedback. Releasing past the
 * threshold invokes [onReply]; released shorter, it springs back.
 */
fun Modifier.swipeToReply(
    enabled: Boolean = true,
    onReply: () -> Unit,
): Modifier = composed {
    // Returning here adds no offset and no gesture handling, so a disabled bubble ignores
    // horizontal drags.
    if (!enabled) return@composed this
    val scope = rememberCoroutineScope()
    // Holds the current offset in pixels; drag events keep it within 0 to maxPx.
    val dragX = remember { Animatable(0f) }
    val haptic = LocalHapticFeedback.current
    // Guards the haptic so it fires at most once per gesture; only onDragStart resets it.
    val crossed = remember { mutableStateOf(false) }
    // The detector below starts once, so it reads the latest reply callback through this state.
    val currentOnReply by rememberUpdatedState(onReply)
    val t = tokens()
    // For example, with a 48dp large button, 8dp xs spacing and density 2, the threshold is 112px.
    val thresholdPx = with(LocalDensity.current) { (t.button.lg + t.space.xs).toPx() }
    // Upper bound for the drag distance.
    val maxPx = with(LocalDensity.current) { (t.button.lg + t.button.lg).toPx() }

    // graphicsLayer moves only the drawing, so layout and neighbours stay put; the floor at 0
    // hides any overshoot below zero from the bouncy spring-back.
    graphicsLayer {
        translationX = dragX.value.coerceAtLeast(0f)
    }.pointerInput(Unit) {
        detectHorizontalDragGestures(
            onDragStart = { crossed.value = false },
            onDragEnd = {
                if (dragX.value >= thresholdPx) currentOnReply()
                scope.launch {
                    dragX.animateTo(
                        0f,
                        spring(
                            stiffness = Spring.StiffnessMediumLow,
                            dampingRatio = Spring.DampingRatioMediumBouncy,
                        ),
                    )
                }
            },
            onDragCancel = {
                scope.launch { dragX.animateTo(0f) }
            },
            onHorizontalDrag = { _, dragAmount ->
                val next = (dragX.value + dragAmount).coerceIn(0f, maxPx)
                if (!crossed.value && next >= thresholdPx) {
                    crossed.value = true
                    // Dragging back below the threshold and across it again gives no second
                    // haptic, because crossed stays true until the next drag starts.
                    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                }
                scope.launch { dragX.snapTo(next) }
            },
        )
    }
}

/** Quoted parent rendered inside a reply bubble. */
@Composable
fun QuotedReply(
    senderName: String,
    snippet: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = tokens()
    // The whole row is one tap target for onClick.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(t.radius.sm))
            .background(t.color.saffronDim)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The accent bar has a fixed height from tokens, so it does not track the text height.
        Box(
            modifier = Modifier
                .width(t.space.xs)
                .height(t.space.xxxl + t.space.xs + t.space.xxs)
                .background(t.color.saffronText),
        )
        Column(
            modifier = Modifier.padding(
                horizontal = t.space.sm,
                vertical = t.space.xxs + t.space.xxs2,
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // No overflow is set, so a long sender name is cut at one line without an ellipsis.
            Text(
                text = senderName,
                style = SanchoType.labelSm,
                color = t.color.saffronText,
                maxLines = 1,
            )
            // The snippet wraps to at most two lines and ends with an ellipsis when it is longer.
            Text(
                text = snippet,
                style = SanchoType.bodySm,
                color = t.color.muted,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Saffron highlight painted behind the content. It fades in while [active]
 * is true and fades out when it turns false.
 */
fun Modifier.replyHighlight(active: Boolean): Modifier = composed {
    val t = tokens()
    // glow eases between 0 and 1 with the default spec whenever active changes.
    val glow by animateFloatAsState(
        targetValue = if (active) 1f else 0f,
        label = "replyHl",
    )
    drawBehind {
        // pad pushes the highlight outside the bounds on every side: with 100x40px bounds and a
        // 2px pad, the rect starts at (-2,-2) and is 104x44.
        val pad = t.stroke.thick
        // Alpha is subtle times glow, so the rect is still drawn but invisible once glow reaches
        // 0.
        drawRoundRect(
            color = t.color.saffron.copy(alpha = t.alpha.subtle * glow),
            topLeft = androidx.compose.ui.geometry.Offset(-pad.toPx(), -pad.toPx()),
            size = androidx.compose.ui.geometry.Size(size.width + (pad * 2).toPx(), size.height + (pad * 2).toPx()),
            cornerRadius = CornerRadius(t.radius.sm.toPx()),
        )
    }
}
