package com.telvabex.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.physTween
import com.telvabex.app.ui.theme.reducedMotion
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Full-screen viewer chrome: a near-black scrim plus a `scrimStrong` veil, a swipe-down-to-dismiss
 * gesture (a drag past 200px closes), one back affordance (an arrow-back button at the top start,
 * below the status bar) plus an optional [counter], an optional trailing [galleryAction] and the
 * [bottomBar].
 *
 * @param onClose dismiss request (back affordance and a committed swipe-down).
 * @param counter a `"3 / 12"` style position label, or null.
 * @param galleryAction an optional trailing action at the top end.
 * @param bottomBar the bottom chrome.
 * @param content the viewer body; the chrome stacks above it.
 */
@Composable
fun MediaViewerChrome(
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    counter: String? = null,
    galleryAction: (@Composable () -> Unit)? = null,
    bottomBar: @Composable () -> Unit = {},
    content: @Composable BoxScope.() -> Unit,
) {
    val t = tokens()
    val reduce = reducedMotion()
    // The drag callbacks are not suspend functions, so every Animatable call is launched here.
    val scope = rememberCoroutineScope()
    // Swipe-down dismiss: a drag past dismissAt closes; short of it the pull returns to rest.
    val pull = remember { Animatable(0f) }
    // Pixels, not dp: pull feeds IntOffset directly. At this threshold the body's alpha is 1 -
    // 200/600 ≈ 0.67, and it reaches 0 at 600px.
    val dismissAt = 200f

    // Modifier order matters: both backgrounds come before offset, so the scrim stays fixed while
    // the body and the chrome slide down with the pull.
    Box(
        modifier
            .fillMaxSize()
            // Near-black scrim.
            .background(Color.Black)
            .background(t.color.scrimStrong)
            .offset { IntOffset(0, pull.value.roundToInt()) }
            .pointerInput(Unit) {
                // Keyed on Unit, so the detector is installed once and is not restarted on
                // recomposition. Upward drags are clamped at 0, so the content never rises above
                // rest.
                detectVerticalDragGestures(
                    onDragEnd = {
                        if (pull.value > dismissAt) {
                            // pull is left where it is, so the content stays displaced as it
                            // closes.
                            onClose()
                        } else if (reduce) {
                            // Reduced motion returns to rest at once instead of animating.
                            scope.launch { pull.snapTo(0f) }
                        } else {
                            scope.launch { pull.animateTo(0f, physTween()) }
                        }
                    },
                    onDragCancel = { scope.launch { pull.snapTo(0f) } },
                    onVerticalDrag = { _, dy ->
                        scope.launch { pull.snapTo((pull.value + dy).coerceAtLeast(0f)) }
                    },
                )
            },
    ) {
        // The viewer body — alpha tracks the drag so it visibly recedes as it's pulled away.
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = (1f - pull.value / 600f).coerceIn(0f, 1f) },
        ) { content() }

        // The single back affordance, below the status bar.
        Box(
            Modifier
                .align(Alignment.TopStart)
                .statusBarsPadding()
                .padding(t.space.xs)
                .size(t.button.lg)
                .clip(CircleShape)
                .squishClick(onClick = { onClose() }),
            contentAlignment = Alignment.Center,
        ) {
            // The auto-mirrored arrow flips to point right in right-to-left layouts.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                modifier = Modifier.size(t.icon.lg),
                tint = t.color.onScrim,
            )
        }

        // A null counter leaves the top center empty.
        if (counter != null) {
            Text(
                counter,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(top = t.space.lg),
                color = t.color.onScrim,
                style = SanchoType.dataSm,
            )
        }

        // Without an action, the top end stays empty.
        if (galleryAction != null) {
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .statusBarsPadding()
                    .padding(t.space.xs),
            ) { galleryAction() }
        }

        // The bottom chrome.
        Box(Modifier.align(Alignment.BottomCenter)) { bottomBar() }
    }
}
