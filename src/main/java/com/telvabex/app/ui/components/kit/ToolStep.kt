package com.telvabex.app.ui.components.kit

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One step of a tool trace: a label, an optional icon, and whether the step is done or
 * still running.
 */
data class ToolStep(
    val label: String,
    val icon: ImageVector? = null,
    val done: Boolean = true,
    val running: Boolean = false,
)
