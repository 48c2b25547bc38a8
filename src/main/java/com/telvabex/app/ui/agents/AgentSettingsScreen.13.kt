package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// A numbered circle beside a title and a body line, laid out in a row.
@Composable
private fun ConnectStep(n: Int, title: String, body: String) {
    val t = tokens()
    // Top alignment keeps the badge level with the title when the body wraps.
    Row(
        verticalAlignment = Alignment.Top,
    ) {
        // Clip comes before background so the fill is painted only inside the circle; swapping the
        // two would draw a square badge.
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(CircleShape)
                .background(t.color.saffronDim),
            contentAlignment = Alignment.Center,
        ) {
            Text("$n", color = t.color.saffronText, style = SanchoType.dataSm)
        }
        Spacer(Modifier.width(t.space.md))
        // Weight gives the text column whatever width the badge and spacer leave, so long bodies
        // wrap instead of overflowing the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = t.color.fg, style = SanchoType.label)
            Text(body, color = t.color.muted, style = SanchoType.caption)
        }
    }
}
