package com.telvabex.app.ui.agents

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Animated "thinking" indicator: a pulsing saffron dot followed by a muted label.
@Composable
private fun ThinkingDots(label: String) {
    val t = tokens()
    val infinite = rememberInfiniteTransition(label = "think")
    // Alpha runs from 0.3 to 1 in 700 ms and then back, so one full pulse takes 1400 ms and the
    // dot never fades below 30% opacity.
    val a by infinite.animateFloat(
        initialValue = 0.3f, targetValue = 1f,
        animationSpec = infiniteRepeatable(animationSpec = tween(700), repeatMode = RepeatMode.Reverse),
        label = "a",
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Alpha is placed before the background so the saffron fill itself fades, and the clip
        // makes the square size a circle.
        Box(Modifier.size(t.space.sm)
            .alpha(a).clip(CircleShape).background(t.color.saffron))
        Spacer(Modifier.width(t.space.xs))
        Text(label, color = t.color.muted, style = SanchoType.labelSm)
    }
}
