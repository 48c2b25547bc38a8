package com.telvabex.app.ui.agents

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// Time-of-day picker: an hour wheel and a minute wheel side by side, reporting "HH:MM".
@Composable
private fun TimeWheel(value: String, onChange: (String) -> Unit) {
    val t = tokens()
    // Parsed again only when value changes, so h0 and m0 always reflect the string the caller last
    // passed in.
    val (h0, m0) = remember(value) { parseHm(value) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Rounded.Schedule, contentDescription = null, tint = t.color.muted, modifier = Modifier.size(t.icon.md))
        Spacer(Modifier.width(t.space.md))
        Text("Send daily at", color = t.color.muted, style = SanchoType.bodySm, modifier = Modifier.weight(1f))
        // Each wheel reports the whole time, keeping the other part from value; picking hour 9
        // reports fmtHm(9, m0), leaving the minute unchanged.
        WheelColumn(h0, 0..23) { onChange(fmtHm(it, m0)) }
        Text(":", color = t.color.muted, style = SanchoType.dataLg, modifier = Modifier.padding(horizontal = t.space.xs))
        // The minute wheel moves in steps of 5 across 0..59.
        WheelColumn(m0, 0..59, step = 5) { onChange(fmtHm(h0, it)) }
    }
}
