/*
 * Defines the three autonomy levels, ordered from most to least user involvement, each pairing a
 * short label with a longer explainer; CockpitState starts at AutoReview.
 */
package com.telvabex.app.ui.settings

/**
 * The autonomy the user picked.
 */
internal enum class Autonomy(val label: String, val explainer: String) {
  Suggest("Suggest", "Prepares every order and waits. You approve everything before anything moves."),
  AutoReview(
      "Auto with review",
      "Does the routine work and leaves it ready for you. You confirm before sending to Sage.",
  ),
  Auto("Auto", "Handles the clear cases end to end. Only the doubtful ones reach you."),
}
