/*
 * Declares three phases in order: Waveform, Words, then Lines.
 */
package com.telvabex.app.ui.components.kit

enum class ResolvePhase { Waveform, Words, Lines }
