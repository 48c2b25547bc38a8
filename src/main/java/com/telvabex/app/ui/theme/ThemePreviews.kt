/*
 * Renders three design-time previews on the same opaque background: the typography ramp, an
 * unselected outlineFill box and a row of LabelledIcon items. Each preview wraps its content in
 * SanchoTheme before it reads MaterialTheme.typography or LocalSanchoTokens.
 */
package com.telvabex.app.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DirectionsRun
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Preview(name = "type ramp", showBackground = true, backgroundColor = 0xFF5BAE5D)
@Composable
private fun TypeRampPreview() = SanchoTheme {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The sizes and weights in each sample string are only text. The rendered size comes
        // solely from the style argument.
        Text("headlineLarge 26 · The ship against the rowan", style = MaterialTheme.typography.headlineLarge)
        Text("titleLarge 20 · Loot hatch target", style = MaterialTheme.typography.titleLarge)
        Text("titleMedium 15 Medium · Sancho Panza", style = MaterialTheme.typography.titleMedium)
        Text("bodyLarge 14 · japanese 14 · 木木木木A?", style = MaterialTheme.typography.bodyLarge)
        // The explicit color argument overrides the style's color, so this line shows bodySmall in
        // the tokens' border colour.
        Text("bodySmall 12 · footstep · カツカツ", color = LocalSanchoTokens.current.color.border, style = MaterialTheme.typography.bodySmall)
        Text("labelLarge 11.5 ALL CAPS · CONTAINER LABEL", style = MaterialTheme.typography.labelLarge)
    }
}

@Preview(name = "outline/fill", showBackground = true, backgroundColor = 0xFF5BAE5D)
@Composable
private fun OutlineFillPreview() = SanchoTheme {
    // The fixed size gives outlineFill a known box to draw into.
    Box(modifier = Modifier.padding(16.dp).size(width = 130.dp, height = 86.dp).outlineFill(selected = false, shape = RoundedCornerShape(tokens().radius.card)), contentAlignment = Alignment.Center) {
        // The Box's contentAlignment centres this label inside the fixed-size outlined area.
        Text("cue player", color = LocalSanchoTokens.current.color.ink)
    }
}

@Preview(name = "labelled icon", showBackground = true, backgroundColor = 0xFF5BAE5D)
@Composable
private fun LabelledIconPreview() = SanchoTheme {
    // The 22.dp spacing applies between items only, so the four icons leave three gaps.
    Row(modifier = Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(22.dp)) {
        // The glyph is fixed to the run icon, so only label length varies across the four icons.
        listOf("RUN", "LOOK", "CUE", "LOOT").forEach { LabelledIcon(Icons.Rounded.DirectionsRun, it) }
    }
}
