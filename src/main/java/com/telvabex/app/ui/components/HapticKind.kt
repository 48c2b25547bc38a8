package com.telvabex.app.ui.components

/** Kinds of haptic feedback. */
private enum class HapticKind { START, LOCK, CANCEL, SEND }
