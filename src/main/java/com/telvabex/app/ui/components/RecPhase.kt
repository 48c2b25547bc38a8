package com.telvabex.app.ui.components

/**
 * Code switching on this enum must handle all three phases, including LOCKED.
 */
enum class RecPhase { IDLE, RECORDING, LOCKED }
