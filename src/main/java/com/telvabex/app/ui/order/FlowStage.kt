package com.telvabex.app.ui.order

/** Two-stage flow: resolving first, then the card. */
private enum class FlowStage { Resolving, Card }
