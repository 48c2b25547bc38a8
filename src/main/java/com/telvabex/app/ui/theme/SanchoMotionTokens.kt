package com.telvabex.app.ui.theme

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring

/**
 * Three spring specs and three tween durations (in milliseconds).
 *
 *   MICRO     — `durMicro`    · snappy
 *   STANDARD  — `durStandard` · standard
 *   OVERLAY   — `durOverlay`  · expressive
 */
data class SanchoMotionTokens(
  // ── Springs ──
  /** Standard / smooth — dampingRatio 0.85, stiffness 500. */
  val standard: SpringSpec<Float> = spring(
    dampingRatio = 0.85f,
    stiffness = 500f,
  ),

  /** Snappy / responsive — critically damped, no overshoot. */
  val snappy: SpringSpec<Float> = spring(
    dampingRatio = 1.0f,
    stiffness = 2200f,
  ),

  /** Expressive / playful — visible bounce. */
  val expressive: SpringSpec<Float> = spring(
    dampingRatio = 0.6f,
    stiffness = 300f,
  ),

  // ── Tween duration regimes ──
  val durMicro: Int = 130,

  val durStandard: Int = 250,

  val durOverlay: Int = 380,

  /** Content entering once it has loaded: the standard regime. */
  val durEnter: Int = durStandard,

  /** One full cycle of a repeating idle animation. */
  val loop: Int = 1200,
) {
  // The *Of() variants always build the default springs, typed for any value.
  fun <T> standardOf(): SpringSpec<T> = spring(
    dampingRatio = 0.85f,
    stiffness = 500f,
  )

  /**
   * Repeats the `snappy` default numbers rather than reading the property, so a copy with a custom
   * `snappy` leaves this unchanged; edit both together.
   */
  fun <T> snappyOf(): SpringSpec<T> = spring(
    dampingRatio = 1.0f,
    stiffness = 2200f,
  )

  /**
   * Mirrors the `expressive` default; dampingRatio below 1 lets the value briefly overshoot its
   * target before settling.
   */
  fun <T> expressiveOf(): SpringSpec<T> = spring(
    dampingRatio = 0.6f,
    stiffness = 300f,
  )
}
