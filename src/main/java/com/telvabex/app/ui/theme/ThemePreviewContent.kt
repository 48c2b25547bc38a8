/*
 * Renders a fixed sample screen: a left-aligned column of text lines, each pairing a SanchoType
 * style with a color from tokens(), so the palette and type styles can be judged side by side. The
 * background, row gap and text colors come from tokens(), while the outer padding is a fixed 20
 * dp.
 */
package com.telvabex.app.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Pure layout — colors and typography are read from [tokens].
 */
@Composable
fun ThemePreviewContent() {
    // Read once and reused for the background, the row spacing and every text color below.
    val t = tokens()
    // Background is applied before padding, so the bg color also fills the 20 dp inset around the
    // rows.
    Column(
        modifier = Modifier
            .background(t.color.bg)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(t.space.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        // The display, title and heading samples all use the fg color, so only their styles
        // differ.
        Text(
            text = "Today's inbox",
            color = t.color.fg,
            style = SanchoType.display,
        )

        Text(
            text = "Order from Alder Provisions",
            color = t.color.fg,
            style = SanchoType.title,
        )

        Text(
            text = "Detected lines",
            color = t.color.fg,
            style = SanchoType.heading,
        )

        // Body copy uses the muted color, setting it apart from the fg-colored headings above.
        Text(
            text = "The AI proposes, you approve. Nothing is sent without your sign-off.",
            color = t.color.muted,
            style = SanchoType.body,
        )

        // Price / quantity line.
        Text(
            text = "12 units · 3,40 €/ea · 40,80 €",
            color = t.color.fg,
            style = SanchoType.data,
        )

        // Secondary identifier.
        Text(
            text = "SKU CHOR-IB-250",
            color = t.color.faint,
            style = SanchoType.dataSm,
        )
    }
}
