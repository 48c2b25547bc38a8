package com.telvabex.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/** An attachment option: its type, label and icon. */
private data class AttachmentTile(
    val type: AttachmentType,
    val label: String,
    val icon: ImageVector,
)
