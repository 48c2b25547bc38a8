package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.telvabex.app.ui.theme.tokens

// Draws its content in a padded, rounded, tinted box that fills the available width.
@Composable
internal fun InsetRow(content: @Composable () -> Unit) {
    val t = tokens()
    // Modifier order matters: clip precedes background so the tint takes the rounded shape, and
    // padding follows it so the tinted area extends under the padding.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.base))
            .background(t.color.surface2)
            .padding(horizontal = t.space.lg, vertical = t.space.md),
        contentAlignment = Alignment.TopStart,
    ) { content() }
}
