package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.telvabex.app.ui.components.kit.SectionLabel
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * A bordered card section: a label row with an optional trailing slot,
 * an optional muted hint line, then the body.
 */
@Composable
private fun SectionBlock(
    label: String,
    hint: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    body: @Composable () -> Unit,
) {
    val t = tokens()
    // Clipping before the background keeps the surface fill inside the rounded corners. The border
    // reuses that shape, and padding comes last so content sits inside the stroke.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.lg),
        verticalArrangement = Arrangement.spacedBy(t.space.md),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted label fills the width the trailing slot leaves, pushing trailing
            // content to the end.
            SectionLabel(label, modifier = Modifier.weight(1f))
            trailing?.invoke()
        }
        // A null hint emits nothing, so no extra gap appears.
        if (hint != null) {
            Text(
                text = hint,
                color = t.color.muted,
                style = SanchoType.bodySm,
            )
        }
        // Body runs directly in this Column, so its top-level children are also spaced by md.
        body()
    }
}
