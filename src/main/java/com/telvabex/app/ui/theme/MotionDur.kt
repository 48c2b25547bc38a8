package com.telvabex.app.ui.theme

/**
 * Animation duration scale (ms) for size/position transitions.
 */
object MotionDur {
  /** Micro morphs. */
  const val MICRO = 220
  /** Surface morphs. */
  const val SURFACE = 320
}
