package com.telvabex.app.ui.components.kit

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// Presentation of a provenance badge: its label, fill and foreground colours,
// and icon.
private data class ProvenanceVisual(
    val label: String,
    val fill: Color,
    val fg: Color,
    val icon: ImageVector,
)
