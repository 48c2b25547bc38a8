package com.telvabex.app.ui.order

import com.telvabex.app.ui.components.kit.ResolvePhase

/** One resolver phase with its label. */
private data class ResolveStep(val label: String, val phase: ResolvePhase)
