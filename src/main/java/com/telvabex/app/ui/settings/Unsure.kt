/*
 * Lists the ways uncertain cases can be handled, each with a display label and an explanation.
 */
package com.telvabex.app.ui.settings

enum class Unsure(val label: String, val explainer: String) {
    Ask("Always ask me",
        "When in doubt, it stops and checks with you. Nothing doubtful gets through without you."),
    BestGuess("Best guess, flagged",
        "Goes with its best guess and flags it for you to review."),
}
