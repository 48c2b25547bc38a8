/*
 * Wraps the notifications screen; its back action pops the top back-stack entry, returning to the
 * entry beneath it.
 */
package com.telvabex.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvabex.app.ui.settings.NotificationsScreen

class NotificationsDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        NotificationsScreen(onBack = { nav.popBackStack() })
    }
}
