package com.telvabex.app.ui.theme

import android.provider.Settings
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.delay

val PhysicalEase: Easing = CubicBezierEasing(0.31f, 0.325f, 0.00f, 0.92f)

/**
 * The app's standard spatial transition: a [TweenSpec] on the physical
 * [PhysicalEase] cubic curve. Pass [durationMs] to honor a token (e.g.
 * `tokens().motion.durStandard`); defaults to 300ms.
 */
fun physTween(durationMs: Int = 300) =
    tween<Float>(durationMillis = durationMs, easing = PhysicalEase)

/** True when the OS animator duration scale is 0 (Android "Remove animations"). */
@Composable
fun reducedMotion(): Boolean {
    val context = LocalContext.current
    // Keyed only on context, so the setting is read once; toggling it while this stays composed
    // has no effect until the context changes.
    return remember(context) {
        // A missing setting defaults to 1f, which counts as animations on.
        Settings.Global.getFloat(
            context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f
        ) == 0f
    }
}

/**
 * The temporary-highlight primitive:
 * 0 → 1 in ~120ms linear → ~120ms hold → 1 → 0 over ~1200ms. It draws the
 * tokens' highlight wash behind the content. With reduced motion it shows the
 * wash for 600ms without animating.
 * [key] null = no highlight; any change restarts the cycle.
 */
fun Modifier.temporaryHighlight(key: Any?): Modifier = composed {
    val t = tokens()
    // Read outside the effect's keys, so a change here does not restart a running cycle.
    val reduce = reducedMotion()
    // Not keyed, so the same Animatable outlives key changes and a new cycle may find it mid-fade.
    val alpha = remember { Animatable(0f) }
    // A new key cancels the running cycle before this block starts again.
    LaunchedEffect(key) {
        if (key == null) {
            alpha.snapTo(0f)
        } else if (reduce) {
            alpha.snapTo(1f)
            delay(600)
            alpha.snapTo(0f)
        } else {
            // Resets a mid-fade value so every restart ramps up from zero.
            alpha.snapTo(0f)
            alpha.animateTo(1f, tween(durationMillis = HIGHLIGHT_IN_MS, easing = LinearEasing))
            delay(HIGHLIGHT_HOLD_MS.toLong())
            alpha.animateTo(
                0f,
                tween(durationMillis = HIGHLIGHT_OUT_MS, easing = PhysicalEase),
            )
        }
    }
    val wash = t.color.highlight
    drawBehind {
        val a = alpha.value
        // Scales the token's own alpha, so a wash at 0.4 drawn at a = 0.5 shows at 0.2; nothing is
        // drawn while idle.
        if (a > 0f) drawRect(wash.copy(alpha = wash.alpha * a))
    }
}

/**
 * A full cycle is 120 + 120 + 1200 = 1440ms.
 */
private const val HIGHLIGHT_IN_MS = 120
private const val HIGHLIGHT_HOLD_MS = 120
private const val HIGHLIGHT_OUT_MS = 1200
