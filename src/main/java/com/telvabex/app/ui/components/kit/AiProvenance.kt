/*
 * Renders a small pill that marks who authored a piece of content, with its label, colors and icon
 * chosen from an AiProvenanceState. AiProvenanceMarker gets a ProvenanceVisual bundle from
 * provenanceVisual, then clips a Row to a pill shape, fills it, and draws the icon and an optional
 * label. provenanceVisual reads theme tokens, so it is composable and can only be called during
 * composition.
 */
package com.telvabex.app.ui.components.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.PersonOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * A tiny pill that marks who authored a piece of content: a pill-shaped chip
 * with a token color pair, an Icon and, unless [compact], a labelSm Text.
 */
@Composable
fun AiProvenanceMarker(
    state: AiProvenanceState,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    val t = tokens()
    // Destructuring follows ProvenanceVisual's constructor order (label, bg, fg, icon); bg and fg
    // are both Color, so reordering those fields would still compile but would swap fill and
    // content colors.
    val (label, bg, fg, icon) = provenanceVisual(state)
    val shape = RoundedCornerShape(t.radius.pill)
    // Modifier order matters here: clip comes before background so the fill keeps the pill
    // corners, and padding comes last so it sits inside both the fill and the border.
    Row(
        modifier = modifier
            .clip(shape)
            .background(bg)
            // Human has a transparent fill, so it gets a 1dp border;
            // AI states are carried by the pill color itself.
            .then(if (state == AiProvenanceState.Human) Modifier.border(1.dp, t.color.border, shape) else Modifier)
            .padding(
                horizontal = if (compact) t.space.xs else t.space.sm,
                vertical = t.space.xxs,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(13.dp),
            tint = fg,
        )
        // In compact mode the spacer and label are dropped, leaving only the 13dp icon with xs
        // instead of sm horizontal padding.
        if (!compact) {
            Spacer(Modifier.width(t.space.xs))
            Text(text = label, color = fg, style = SanchoType.labelSm)
        }
    }
}

/**
 * Holds the visuals for one state; its component order is what the destructuring in
 * AiProvenanceMarker relies on.
 */
private data class ProvenanceVisual(
    val label: String,
    val bg: Color,
    val fg: Color,
    val icon: ImageVector,
)

@Composable
private fun provenanceVisual(state: AiProvenanceState): ProvenanceVisual {
    val t = tokens()
    /**
     * The when covers every enum value with no else branch, so adding an AiProvenanceState stops
     * compilation until a visual is added here.
     */
    return when (state) {
        // Human — quiet chip, no accent.
        AiProvenanceState.Human ->
            ProvenanceVisual("You", Color.Transparent, t.color.muted, Icons.Rounded.PersonOutline)
        // AI proposed it — saffron accent.
        AiProvenanceState.AiSuggested ->
            ProvenanceVisual("Rocoto suggests", t.color.saffronDim, t.color.saffronText, Icons.Rounded.AutoAwesome)
        // Rocoto already applied it — explicitly labeled, green accent.
        AiProvenanceState.AiApplied ->
            ProvenanceVisual("Rocoto applied it", t.color.greenDim, t.color.greenText, Icons.Rounded.Check)
    }
}

// ─── Previews ────────────────────────────────────────────────────────────────

@Preview(showBackground = true, name = "AiProvenanceMarker · light")
@Composable
private fun AiProvenanceMarkerPreview() {
    SanchoTheme {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            AiProvenanceMarker(AiProvenanceState.Human)
            AiProvenanceMarker(AiProvenanceState.AiSuggested)
            AiProvenanceMarker(AiProvenanceState.AiApplied)
            // Shows the compact form: icon only, with tighter padding.
            AiProvenanceMarker(AiProvenanceState.AiSuggested, compact = true)
        }
    }
}
