package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.telvabex.app.ui.components.SIcon
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.ColorTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/** Dialog that explains the connect steps for an integration and offers to connect it. */
@Composable
private fun ConnectSheet(integ: Integration, onDismiss: () -> Unit, onConnect: () -> Unit) {
    val t = tokens()
    // Back, a tap outside and "Not now" all run the same onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.sheet))
                .background(t.color.elevated)
                .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.sheet))
                .padding(t.space.xl),
            verticalArrangement = Arrangement.spacedBy(t.space.lg),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Requires a non-empty integ.name, since first() throws on an empty string; the
                // badge shows only its first character, uppercased.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(t.radius.base))
                        .background(integ.accent.copy(alpha = 0.14f))
                        .border(t.stroke.hairline, integ.accent.copy(alpha = 0.28f), RoundedCornerShape(t.radius.base)),
                    contentAlignment = Alignment.Center,
                ) { Text(integ.name.first().uppercase(), color = integ.accent.mixToInk(), style = SanchoType.heading) }
                Spacer(Modifier.width(t.space.md))
                Column(modifier = Modifier.weight(1f)) {
                    Text("Connect ${integ.name}", color = t.color.fg, style = SanchoType.heading)
                    Text(integ.blurb, color = t.color.muted, style = SanchoType.bodySm)
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(t.space.sm)) {
                ConnectStep(1, "Sign in to ${integ.name}", "We open ${integ.name} so you authorise the link — your credentials never touch us.")
                ConnectStep(2, "Pick the company file", "Choose which set of books the agent should post approved orders into.")
                ConnectStep(3, "Done", "From then on, every order you approve lands in ${integ.name} automatically.")
            }
            // Both buttons take weight 1f, so each gets half the row width.
            Row(horizontalArrangement = Arrangement.spacedBy(t.space.sm), verticalAlignment = Alignment.Top) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(t.button.lg)
                        .clip(RoundedCornerShape(t.radius.pill))
                        .background(t.color.surface2)
                        .squishClick(onClick = { onDismiss() }),
                    contentAlignment = Alignment.Center,
                ) { Text("Not now", color = t.color.muted, style = SanchoType.label) }
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(t.button.lg)
                        .clip(RoundedCornerShape(t.radius.pill))
                        .background(t.color.saffron)
                        .squishClick(onClick = { onConnect() }),
                    contentAlignment = Alignment.Center,
                ) { Text("Connect", color = t.color.onSaffron, style = SanchoType.label) }
            }
        }
    }
}

@Composable

private fun ConnectStep(n: Int, title: String, body: String) {
    val t = tokens()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.base))
            .background(t.color.surface2)
            .padding(t.space.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // The badge shows n exactly as passed, so the caller sets both the order and the
        // numbering.
        Box(
            modifier = Modifier
                .size(20.dp)
                .clip(CircleShape)
                .background(t.color.turmeric.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) { Text(n.toString(), color = t.color.turmeric.mixToInk(), style = SanchoType.caption) }
        Spacer(Modifier.width(t.space.sm))
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = t.color.fg, style = SanchoType.bodyMd, fontWeight = FontWeight.SemiBold)
            Text(body, color = t.color.muted, style = SanchoType.caption)
        }
    }
}

// ——— Shared bits ——————————————————————————————————————

@Composable

private fun SectionCard(icon: String, title: String, hint: String? = null, content: @Composable () -> Unit) {
    val t = tokens()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.lg),
        verticalArrangement = Arrangement.spacedBy(t.space.md),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .clip(RoundedCornerShape(t.radius.xs))
                    .background(t.color.ink),
                contentAlignment = Alignment.Center,
            ) { SIcon(icon, 12.dp, t.color.cream, 1.5f) }
            Spacer(Modifier.width(t.space.sm))
            Text(title, color = t.color.fg, style = SanchoType.heading)
        }
        // A null hint adds no child, so spacedBy leaves no empty gap in its place.
        if (hint != null) Text(hint, color = t.color.muted, style = SanchoType.bodySm)
        content()
    }
}

@Composable

private fun Rule() {
    val t = tokens()
    // At 50% alpha, this divider is lighter than a card border drawn with the same hairline
    // stroke.
    Box(modifier = Modifier.fillMaxWidth().height(t.stroke.hairline).background(t.color.border.copy(alpha = 0.5f)))
}

// Pill-shaped toggle with an explicit accent colour.

@Composable

private fun Toggle(on: Boolean, accent: Color, onToggle: (Boolean) -> Unit) {
    val t = tokens()
    val bg = if (on) accent else t.color.surface2
    val borderColor = if (on) accent else t.color.borderStrong
    // Stateless: a tap reports the opposite of the current value, and the track and thumb only
    // move once the caller passes that new value back in as on.
    Box(
        modifier = Modifier
            .size(width = 36.dp, height = 18.dp)
            .squishClick(onClick = { onToggle(!on) })
            .clip(CircleShape)
            .background(bg)
            .border(t.stroke.hairline, borderColor, CircleShape)
            .padding(horizontal = 2.dp, vertical = 2.dp),
        contentAlignment = if (on) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        Box(
            modifier = Modifier
                .size(12.dp)
                .clip(CircleShape)
                .background(if (on) ColorTokens.Cream else t.color.muted),
        )
    }
}

@Composable

private fun SmallChip(label: String, tint: Color, prefix: String? = null) {
    val t = tokens()
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(t.radius.pill))
            .background(tint.copy(alpha = 0.10f))
            .border(t.stroke.hairline, tint.copy(alpha = 0.20f), RoundedCornerShape(t.radius.pill))
            .padding(horizontal = 6.dp, vertical = 1.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The prefix keeps the raw tint and the label is mixed toward ink, so the two read
        // differently. The 2dp gap exists only when a prefix is given.
        prefix?.let { Text(it, color = tint, style = SanchoType.caption); Spacer(Modifier.width(2.dp)) }
        Text(label, color = tint.mixToInk(), style = SanchoType.caption)
    }
}

private enum class AgentTone { OK, WARN, PAUSED }

/** Blends this colour 40% toward ink. */
private fun Color.mixToInk(): Color = lerp(this, ColorTokens.Ink, 0.4f)

// Identity helper for amounts that are already held in cents.

private fun kotlin.Long.cents(): Long = this
