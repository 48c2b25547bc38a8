/*
 * Emphasis for unselected outline surfaces; Secondary and Primary style alike.
 */
package com.telvabex.app.ui.theme

enum class OutlineFillRole {
    Unselected,

    Secondary,

    Primary,
}
