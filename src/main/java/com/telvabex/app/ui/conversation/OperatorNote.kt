/*
 * Renders an internal note as a card centered in the available width and capped at a maximum
 * width, with a header row above the note text. All colors, spacing, radii, icon sizes and stroke
 * widths come from the token set read once at the start. The card's fill and dashed outline share
 * one corner radius, so the outline follows the card's rounded corners.
 */
package com.telvabex.app.ui.conversation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * Widest the card grows; on wider screens the outer Box centers it.
 */
private val NOTE_MAX_WIDTH = 420.dp
private val NOTE_LOCK_GLYPH = 11.dp
/**
 * Dash pattern in pixels, 10 drawn then 7 skipped, repeating; it is not scaled by screen density.
 */
private val NOTE_DASH = floatArrayOf(10f, 7f)

/**
 * Internal note visible only to the operator: a saffron card with a dashed saffron border,
 * an author label and an "Only you" badge above the note text.
 */
@Composable
fun OperatorNote(
    text: String,
    modifier: Modifier = Modifier,
    authorLabel: String = "Rocoto · internal note",
) {
    val t = tokens()
    // Phase 0 starts the pattern at the beginning of the rounded-rect path.
    val dash = PathEffect.dashPathEffect(NOTE_DASH, 0f)
    // The Box fills the width so its centered alignment can place the narrower card in the middle.
    Box(
        modifier.fillMaxWidth().padding(horizontal = t.space.xxl, vertical = t.space.sm),
        contentAlignment = Alignment.Center,
    ) {
        // Modifier order sets what draws where: clip before background rounds the fill, and the
        // border drawn after the clip is clipped too, while the final padding insets only the
        // content, not the border.
        Column(
            modifier = Modifier
                .widthIn(max = NOTE_MAX_WIDTH)
                .clip(RoundedCornerShape(t.radius.card))
                .background(t.color.saffronDim)
                .drawBehind {
                    // Dashed border drawn over the card background
                    val r = CornerRadius(t.radius.card.toPx())
                    // With no size given, the rect covers the whole card, so the stroke is
                    // centered on the card's edge and its outer half falls outside the clip.
                    drawRoundRect(
                        color = t.color.saffron,
                        cornerRadius = r,
                        style = Stroke(width = t.stroke.thick.toPx(), pathEffect = dash),
                    )
                }
                .padding(horizontal = t.space.lg, vertical = t.space.md),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null content description leaves this icon unannounced by accessibility
                // services.
                Icon(
                    Icons.Rounded.Bolt, null, Modifier.size(t.icon.sm), tint = t.color.saffronText,
                )
                Spacer(Modifier.size(t.space.xs))
                // Kotlin's uppercase() uses the invariant locale, so the label casing does not
                // change with device language.
                Text(
                    authorLabel.uppercase(), color = t.color.saffronText, style = SanchoType.labelSm,
                )
                Spacer(Modifier.size(t.space.sm))
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(t.radius.pill))
                        .background(t.color.saffron)
                        .padding(horizontal = t.space.sm, vertical = t.space.xxs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Unlike the bolt, this icon carries a content description, so accessibility
                    // services announce the badge as private.
                    Icon(
                        Icons.Rounded.Lock, "Private", Modifier.size(NOTE_LOCK_GLYPH), tint = t.color.onSaffron,
                    )
                    Spacer(Modifier.size(t.space.xxs))
                    Text("Only you", color = t.color.onSaffron, style = SanchoType.labelSm)
                }
            }
            Spacer(Modifier.size(t.space.sm))
            // The body text sits below the header and follows the card's centered horizontal
            // alignment.
            Text(text, color = t.color.fg, style = SanchoType.body)
        }
    }
}
