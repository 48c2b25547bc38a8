/*
 * Shows the home screen and maps its five callbacks to NavHostController calls; route is compared
 * with a requested tab so reselecting the current one does nothing.
 */
package com.telvabex.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvabex.app.ui.home.HomeScreen

class HomeDestination(
    private val nav: NavHostController,
    private val route: String,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        HomeScreen(
            { nav.navigate("brief") },
            { dest ->
                // Las rutas de tabs conservan su estado; el resto se apila sin opciones.
                when {
                    // Only routes listed in TABS get the state-saving navigation; the list is
                    // rebuilt on each call.
                    dest in TABS.map { it.route } -> {
                        if (dest != route) {
                            nav.navigate(dest) {
                                // Pops back to "home" saving popped state, so restoreState brings
                                // it back when that tab reopens; launchSingleTop avoids a second
                                // copy.
                                popUpTo("home") { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        }
                    }

                    else -> nav.navigate(dest)
                }
            },
            { nav.navigate("reports") },
            { nav.navigate("customers") },
            { nav.navigate("settings") },
        )
    }
}
