package com.telvabex.app.ui.order

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

@Composable
@Preview(showBackground = true)
private fun OrderFlowScreenPreview() {
    SanchoTheme { OrderFlowScreen(onFinished = {}) }
}

@Composable
private fun CommittingPulse() {
    val t = tokens()
    val transition = rememberInfiniteTransition(label = "commit")
    // Reverse mode runs 600 ms up and 600 ms back down, a 1200 ms breathing cycle that repeats
    // until this leaves composition.
    val pulse by transition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(600), RepeatMode.Reverse),
        label = "commit.pulse",
    )
    Column(
        verticalArrangement = Arrangement.spacedBy(t.space.lg),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Pulse is read inside the graphicsLayer block, so each frame updates only the layer and
        // does not recompose the Box.
        Box(
            modifier =
                Modifier
                    .size(56.dp)
                    .graphicsLayer {
                        // Maps pulse 0.5–1 onto a scale of 0.95–1.0, so the circle swells only
                        // slightly: pulse 0.5 gives 0.95 and pulse 1 gives 1.0.
                        val s = 0.9f + 0.1f * pulse
                        scaleX = s
                        scaleY = s
                        // Opacity follows pulse directly, fading between 50% and full.
                        alpha = pulse
                    }.clip(CircleShape)
                    .background(t.color.saffron),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Rounded.Check,
                contentDescription = null,
                tint = t.color.onSaffron,
                modifier = Modifier.size(28.dp),
            )
        }
        Text(
            text = "Sending to Sage…",
            color = t.color.onScrim,
            style = SanchoType.label,
            textAlign = TextAlign.Center,
        )
    }
}
