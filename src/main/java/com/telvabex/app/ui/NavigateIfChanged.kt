package com.telvabex.app.ui

import androidx.navigation.NavHostController

/**
 * Navega a [dest] sólo si no es la ruta actual, guardando el estado
 * (saveState + popUpTo "home") y restaurándolo al volver.
 */
class NavigateIfChanged(
    private val route: String,
    private val nav: NavHostController,
) : (String) -> Unit {
    override fun invoke(dest: String) {
        // Re-selecting the current route does nothing, so tapping the active tab never stacks a
        // duplicate entry.
        if (dest == route) return

        nav.navigate(dest) {
            popUpTo("home") { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
}
