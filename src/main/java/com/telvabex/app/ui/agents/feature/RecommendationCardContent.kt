package com.telvabex.app.ui.agents.feature

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.telvabex.app.data.RecommendationDto
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType

/**
 * Lays out a recommendation card's body inside the caller's Column: a header row with a kind icon,
 * title and rationale, then an action row with an accept button and a dismiss button. The caller
 * owns decided. This function only ever sets it to true, from either button, and never reads or
 * resets it, so any hiding or disabling of the card after a choice is left to the caller.
 */
@Composable
internal fun ColumnScope.RecommendationCardContent(
    tokens: SanchoTokens,
    accent: AgentAccent,
    rec: RecommendationDto,
    decided: MutableState<Boolean>,
    onAccept: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Header row: kind icon + title + rationale.
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // A 28 dp rounded tile filled with accent.dim. The icon inside is tinted accent.deep, a
        // different accent shade from the fill.
        Box(
            modifier =
                Modifier
                    .size(28.dp)
                    .clip(RoundedCornerShape(tokens.radius.base))
                    .background(accent.dim),
            contentAlignment = Alignment.Center,
        ) {
            // contentDescription is null, so accessibility services do not announce the icon; the
            // title text beside it carries the meaning.
            Icon(
                imageVector = recIcon(rec.kind),
                contentDescription = null,
                modifier = Modifier.size(tokens.icon.sm),
                tint = accent.deep,
            )
        }
        Spacer(modifier = Modifier.width(tokens.space.sm))
        // weight(1f) gives this text column all the row width left after the 28 dp tile and the
        // spacer, so long text stays within that width instead of pushing the tile aside.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = recTitle(rec),
                style = SanchoType.heading,
                color = tokens.color.fg,
            )
            Spacer(modifier = Modifier.height(tokens.space.xxs))
            Text(
                text = recRationale(rec),
                style = SanchoType.bodySm,
                color = tokens.color.muted,
            )
        }
    }

    // Separates the header from the action row by the md spacing token.
    Spacer(modifier = Modifier.height(tokens.space.md))

    // Action row: primary CTA + dismiss. Both mark the card as decided.
    Row(
        horizontalArrangement = Arrangement.spacedBy(tokens.space.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // The accept button takes weight(1f), while the dismiss Box has no weight. Dismiss is
        // therefore sized to its text plus padding, and accept fills the rest of the row minus the
        // sm gap.
        Row(
            modifier =
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(tokens.radius.base))
                    .background(accent.base)
                    .squishClick(
                        onClick =
                            remember(decided, onAccept) {
                                {
                                    // The click lambda is remembered with decided and onAccept as
                                    // keys, so it is rebuilt only when one of them changes. The
                                    // flag is set before onAccept runs, so it already reads true
                                    // inside the caller's handler.
                                    decided.value = true
                                    onAccept()
                                }
                            },
                    )
                    .padding(horizontal = 0.dp, vertical = tokens.space.sm),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Rounded.Check,
                contentDescription = null,
                modifier = Modifier.size(tokens.icon.sm),
                tint = accent.on,
            )
            Spacer(modifier = Modifier.width(tokens.space.xs))
            Text(
                text = recCta(rec),
                style = SanchoType.label,
                color = accent.on,
            )
        }
        // The dismiss button is outlined rather than filled. Its clip and its border use the same
        // rounded shape, so the hairline follows the clipped corners.
        Box(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(tokens.radius.base))
                    .border(
                        width = tokens.stroke.hairline,
                        color = tokens.color.borderStrong,
                        shape = RoundedCornerShape(tokens.radius.base),
                    )
                    .squishClick(
                        onClick =
                            remember(decided, onDismiss) {
                                {
                                    // This follows the same order as accept: the flag is set
                                    // first, then the dismiss callback runs.
                                    decided.value = true
                                    onDismiss()
                                }
                            },
                    )
                    .padding(horizontal = tokens.space.md, vertical = tokens.space.sm),
            contentAlignment = Alignment.Center,
        ) {
            // The label is a fixed literal, unlike the accept label, which comes from recCta(rec).
            Text(
                text = "Dismiss",
                style = SanchoType.label,
                color = tokens.color.muted,
            )
        }
    }
}
