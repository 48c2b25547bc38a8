package com.telvabex.app.ui.agents

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Shows the voice overlay used while the app is listening: a full-screen tap
// target that closes it, a pulsing orb, a prompt line and a close button.
@Composable
private fun VoiceOverlay(onClose: () -> Unit) {
    val t = tokens()
    val infinite = rememberInfiniteTransition(label = "orb")
    // Scale runs 0.92 to 1.08 and back. Each leg takes 1400 ms, so one full pulse lasts 2800 ms.
    val pulse by infinite.animateFloat(
        initialValue = 0.92f, targetValue = 1.08f,
        animationSpec = infiniteRepeatable(tween(1400), RepeatMode.Reverse), label = "pulse",
    )
    Box(
        modifier = Modifier.fillMaxSize().background(t.color.scrimStrong),
        contentAlignment = Alignment.Center,
    ) {
        // Drawn first so it sits under the Column. Any tap on the dimmed backdrop calls onClose,
        // the same as the close button.
        Box(Modifier.fillMaxSize().squishClick(onClick = onClose))
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(t.space.lg)) {
            // Size is re-read every frame. 140 × 0.92 = 128.8 dp and 140 × 1.08 = 151.2 dp, so the
            // orb swings about ±11 dp.
            Box(
                modifier = Modifier.size((140 * pulse).dp).clip(CircleShape).background(t.color.saffron),
                contentAlignment = Alignment.Center,
            ) {
                // No description, since the "Listening…" text already states what the orb shows.
                Icon(Icons.Rounded.GraphicEq, contentDescription = null, modifier = Modifier.size(t.icon.lg), tint = t.color.onSaffron)
            }
            Text("Listening…", style = SanchoType.display, color = t.color.onScrim)
            Text(
                "“Tell me how you want your orders set up.”",
                style = SanchoType.body, color = t.color.onScrim.copy(alpha = 0.8f),
                textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = t.space.xxl),
            )
            // spacedBy also puts lg on each side of this Spacer, so the close button sits 3 × lg
            // below the prompt.
            Spacer(Modifier.height(t.space.lg))
            Box(
                modifier = Modifier.size(t.button.lg).clip(CircleShape).background(t.color.elevated).squishClick(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Rounded.Close, contentDescription = "End", modifier = Modifier.size(t.icon.md), tint = t.color.fg) }
        }
    }
}
