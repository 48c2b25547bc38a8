/*
 * Gives composables a Haptics instance that is rebuilt only when the current view or context
 * changes, and that holds the application context.
 */
package com.telvabex.app.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

@Composable
fun rememberHaptics(): Haptics {
    val view = LocalView.current
    val context = LocalContext.current
    return remember(view, context) { Haptics(view, context.applicationContext) }
}
