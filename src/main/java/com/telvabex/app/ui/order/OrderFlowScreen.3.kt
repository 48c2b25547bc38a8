package com.telvabex.app.ui.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvabex.app.ui.theme.tokens

// Start-aligned bubble taking 92% of the row width; the spacer fills the rest.
@Composable
private fun IncomingBubble(content: @Composable () -> Unit) {
    val t = tokens()
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Padding sits inside the Surface, so content stays inset from the rounded, shadowed edge.
        Surface(
            shape = RoundedCornerShape(t.radius.card),
            color = t.color.surface,
            shadowElevation = t.elevation.hairline,
            modifier = Modifier.fillMaxWidth(0.92f),
        ) { Box(Modifier.padding(t.space.md)) { content() } }
        // Weighted children are measured after unweighted ones, so the spacer only gets what the
        // bubble leaves: in a 400dp row the bubble takes 368dp and the spacer 32dp.
        Spacer(Modifier.weight(1f))
    }
}
