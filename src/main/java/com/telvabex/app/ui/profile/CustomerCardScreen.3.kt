package com.telvabex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextDecoration
import com.telvabex.app.data.CustomerFactDto
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Bordered card row: a pill with the capitalized fact kind, then the fact text,
// struck through and faint when the fact is dead.
@Composable
private fun FactRow(fact: CustomerFactDto) {
    val t = tokens()
    // Clip comes before background so the fill follows the rounded corners, and padding comes last
    // so content sits inside the border.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.md),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier
                .clip(RoundedCornerShape(t.radius.pill))
                .background(t.color.surface2)
                .padding(horizontal = t.space.sm, vertical = t.space.xxs),
        ) {
            // Lowercases the whole kind, then capitalizes only its first character, so "ALLERGY"
            // or "allergy" both show as "Allergy"; an empty kind stays empty.
            Text(
                fact.kind.lowercase().replaceFirstChar { it.uppercase() },
                style = SanchoType.labelSm,
                color = t.color.muted,
            )
        }
        Spacer(Modifier.width(t.space.md))
        // The weight takes whatever width the pill and spacer leave, so long fact text wraps
        // inside the card instead of pushing past its edge.
        Text(
            fact.text,
            style = if (fact.dead) SanchoType.bodySm.copy(textDecoration = TextDecoration.LineThrough) else SanchoType.bodySm,
            color = if (fact.dead) t.color.faint else t.color.fg,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun EmptyLine(text: String) {
    val t = tokens()
    Text(text, style = SanchoType.bodySm, color = t.color.faint)
}
