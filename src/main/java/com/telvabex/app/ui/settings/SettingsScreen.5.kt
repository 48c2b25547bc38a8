package com.telvabex.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import com.telvabex.app.ui.agents.feature.euro
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

@Composable
private fun BillingStat(label: String, value: String, modifier: Modifier = Modifier) {
    val t = tokens()
    val smLocal = t.space.sm
    val mdLocal = t.space.md
    val base = t.radius.base
    // Clip precedes background so the fill takes the rounded shape; padding follows so the fill
    // covers the padded area.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(base))
            .background(t.color.surface2)
            .padding(horizontal = smLocal, vertical = mdLocal),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, color = t.color.fg, style = SanchoType.data)
        Text(
            label,
            color = t.color.muted,
            style = SanchoType.caption,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Divides by 100.0 so cents keep their fraction: 1234 becomes 12.34, where integer division would
 * give 12.
 */
private fun euroCents(c: Long): String = euro(c / 100.0, true)
