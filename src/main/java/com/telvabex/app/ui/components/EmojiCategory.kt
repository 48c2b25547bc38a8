package com.telvabex.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/** One emoji tab/section: the tab glyph, its name, and its emoji set. */
private data class EmojiCategory(
    val tab: ImageVector,
    val name: String,
    val emoji: List<String>,
)
