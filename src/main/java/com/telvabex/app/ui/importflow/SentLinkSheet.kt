/*
 * Shows a full-screen confirmation that a link was emailed: a circular badge with an icon, a
 * heading, instructions, a caution note in an outlined card, and a full-width button. The badge
 * pops in from a smaller scale unless reduced motion is on. The same onDismiss callback is handed
 * to FullScreenSheet and to the "Got it" button, so both ways out reach the caller.
 */
package com.telvabex.app.ui.importflow

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Computer
import androidx.compose.material.icons.rounded.MarkEmailRead
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.FullScreenSheet
import com.telvabex.app.ui.components.SquishButton
import com.telvabex.app.ui.components.SquishVariant
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.reducedMotion
import com.telvabex.app.ui.theme.tokens

@Composable
fun SentLinkSheet(onDismiss: () -> Unit) {
    val t = tokens()
    val reduce = reducedMotion()
    // With reduced motion the scale starts at 1f, so the badge appears at full size and nothing
    // animates; otherwise it starts at 0.6f and grows.
    val markScale = remember { Animatable(if (reduce) 1f else 0.6f) }
    // Keyed on Unit, the effect runs once when the sheet enters composition and is not restarted
    // by recomposition, so the pop-in plays only once.
    LaunchedEffect(Unit) { if (!reduce) markScale.animateTo(1f, t.motion.expressive) }
    FullScreenSheet(onDismiss) {
        Column(
            Modifier.fillMaxSize().padding(horizontal = t.space.xl),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Scale comes before clip and background, so the whole circle shrinks with it: at 0.6f
            // the 96dp badge draws about 57.6dp wide. Layout still reserves the full 96dp, so the
            // text below does not move during the animation.
            Box(
                Modifier.size(96.dp).scale(markScale.value).clip(CircleShape).background(t.color.saffronDim),
                contentAlignment = Alignment.Center,
            ) {
                // The icon has a null content description, so accessibility services skip it and
                // the heading carries the message.
                Icon(Icons.Rounded.Computer, null, Modifier.size(t.icon.lg * 2), tint = t.color.saffronText)
            }
            Spacer(Modifier.height(t.space.xl))
            Text("We've emailed you a link", color = t.color.fg, style = SanchoType.title, textAlign = TextAlign.Center)
            Spacer(Modifier.height(t.space.md))
            Text(
                "Open it on the computer where Sage is installed to connect your catalogue — takes 2 minutes.",
                color = t.color.muted, style = SanchoType.body, textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(t.space.xxl))
            // Clip and border use the same rounded shape so the fill and the outline corners line
            // up. Padding after the border keeps the content inside the outline, and top alignment
            // pins the icon to the first line when the caption wraps.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(t.radius.card)).background(t.color.surface2)
                    .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
                    .padding(t.space.md), verticalAlignment = Alignment.Top
            ) {
                Icon(Icons.Rounded.MarkEmailRead, null, Modifier.size(t.icon.md), tint = t.color.faint)
                Spacer(Modifier.size(t.space.sm))
                Text(
                    "PS — for your convenience, the email links sign you straight into your account. Don't forward them to anyone.",
                    color = t.color.faint, style = SanchoType.caption
                )
            }
            Spacer(Modifier.height(t.space.xxl))
            SquishButton(
                "Got it", onDismiss, Modifier.fillMaxWidth().height(t.button.lg),
                variant = SquishVariant.Primary
            )
        }
    }
}

/**
 * Wrapped in SanchoTheme so the preview renders with the app theme; dismissal does nothing here.
 */
@Preview(showBackground = true)
@Composable private fun SentLinkSheetPreview() { SanchoTheme { SentLinkSheet(onDismiss = {}) } }
