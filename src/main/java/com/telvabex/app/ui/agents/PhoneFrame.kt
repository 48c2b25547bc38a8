package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.concentricRadius
import com.telvabex.app.ui.theme.tokens

/**
 * A reusable device frame that makes a single screen look like it lives on a phone.
 * The device is centred, given its bezel, an optional Dynamic Island, an optional soft
 * ambient glow, and concentric corner radii so nested rounded rects line up.
 *
 * Supplies its own [Density] so the design fills the screen width while keeping the
 * host's font scale.
 */
@Composable
fun PhoneFrame(
    modifier: Modifier = Modifier,
    screenColor: Color = tokens().color.bg,
    island: Boolean = true,
    ambient: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    val t = tokens()
    // Derived from both constants, so changing either one also changes the screen's corner.
    val screenRadius = concentricRadius(FRAME_RADIUS, BEZEL)
    Box(modifier, contentAlignment = Alignment.Center) {
        // Soft ambient glow behind the device.
        if (ambient) {
            // Drawn first so the device body covers it; its 2 dp inset against the body's 10 dp
            // leaves an 8 dp band of glow showing.
            Box(
                Modifier.fillMaxSize().padding(2.dp).background(
                        Brush.radialGradient(listOf(t.color.heroAccent.copy(alpha = 0.12f), Color.Transparent)),
                    ),
            )
        }
        // Device body.
        Box(
            Modifier
                .fillMaxSize()
                .padding(10.dp)
                .clip(RoundedCornerShape(FRAME_RADIUS))
                .background(DeviceBody)
                .border(1.5.dp, Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.24f), Color.White.copy(alpha = 0.05f))), RoundedCornerShape(FRAME_RADIUS))
                // Uniform bezel: visible frame all the way round the screen.
                .padding(BEZEL),
            contentAlignment = Alignment.TopStart,
        ) {
            // Screen — clipped with a concentric radius so it nests into the bezel.
            Box(
                Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(screenRadius))
                    .background(screenColor),
                contentAlignment = Alignment.TopStart,
            ) {
                // Scale density so DESIGN_WIDTH_DP spans the full screen width.
                BoxWithConstraints(Modifier.fillMaxSize()) {
                    val wPx = constraints.maxWidth.toFloat()
                    // Read before the provider below, so fontScale comes from the host and the
                    // user's text size is kept.
                    val base = LocalDensity.current
                    // Density is set so DESIGN_WIDTH_DP of content spans the screen: a 1080 px
                    // wide screen gives 1080 / 392 ≈ 2.76. The 0.5 floor keeps a zero-width first
                    // measure from producing a zero density.
                    val scaled = Density(density = (wPx / DESIGN_WIDTH_DP).coerceAtLeast(0.5f), fontScale = base.fontScale)
                    // Only content sees the scaled density; the island below stays in host dp.
                    CompositionLocalProvider(LocalDensity provides scaled) { content() }
                }
                // Declared after the content so it draws on top of it.
                if (island) {
                    Box(
                        Modifier.align(Alignment.TopCenter).padding(top = 9.dp).width(82.dp).height(24.dp).clip(RoundedCornerShape(t.radius.pill)).background(DeviceBody),
                    )
                }
            }
        }
    }
}

// Design width in dp that the screen content is laid out for.
private const val DESIGN_WIDTH_DP = 392f
/**
 * Shared by the body and the island so the island reads as part of the bezel.
 */
private val DeviceBody = Color(0xFF0A0807)
private val FRAME_RADIUS = 46.dp
private val BEZEL = 9.dp
