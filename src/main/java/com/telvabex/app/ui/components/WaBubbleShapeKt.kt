package com.telvabex.app.ui.components

import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

/**
 * Public entry point for the private shape class. Every call builds a new instance.
 */
fun waBubbleShape(outgoing: Boolean, radius: Dp): Shape = WaBubbleShape(outgoing, radius)
