/*
 * Builds the app shell: a Scaffold whose bottom bar appears only when the current route, with its
 * arguments filled in, equals one of the TABS routes, plus a NavHost whose graph comes from
 * SanchoNavGraph. The back-stack state drives both the bar's selection and the route handed to the
 * graph. Routes that MainActivity receives from intents are opened here through its requestedRoute
 * state, which is cleared after each navigation.
 */
package com.telvabex.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.LocalShipping
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.telvabex.app.MainActivity
import com.telvabex.app.R
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/** Top-level destinations of the tab bar. */
internal val TABS = listOf(
    Tab("home", "Home", TabIcon.Vector(Icons.Rounded.Home)),
    Tab("inbox", "Inbox", TabIcon.Vector(Icons.Rounded.Forum)),
    Tab("pedidos", "Orders", TabIcon.Vector(Icons.Rounded.LocalShipping)),
    Tab("agentes/settings/orders", "Rocoto", TabIcon.BrandLogo(R.drawable.emp_orders)),
)

/** The root: a NavHost starting at "home" under a tab bar over [TABS], shown on those routes only. */
@Composable
fun SanchoNav() {
    val nav = rememberNavController()
    // Held as state, so each navigation recomposes the bar and recomputes the route. Before the
    // first entry exists, the route falls back to "home".
    val current by nav.currentBackStackEntryAsState()
    // The route as opened, its {arguments} filled in, so "agentes/settings/orders" matches its tab.
    val route = current?.let { e ->
        e.destination.route?.replace(Regex("\\{(\\w+)\\}")) { e.arguments?.getString(it.groupValues[1]).orEmpty() }
    } ?: "home"
    // Design tokens for the colours and sizes used by the bar and the container.
    val t = tokens()
    Scaffold(
        containerColor = t.color.bg,
        bottomBar = {
            // Other routes pad for the system bars themselves and take the whole screen.
            if (TABS.none { it.route == route }) return@Scaffold
            val onTab = NavigateIfChanged(route, nav)
            NavigationBar(containerColor = t.color.surface) {
                // Exactly one item is selected, since the bar only shows when the route equals a
                // tab's route and the four tab routes differ.
                TABS.forEach { tab ->
                    NavigationBarItem(
                        selected = route == tab.route,
                        onClick = { onTab(tab.route) },
                        icon = {
                            when (val icon = tab.icon) {
                                is TabIcon.Vector -> Icon(icon.image, contentDescription = null)
                                is TabIcon.BrandLogo -> Image(painterResource(icon.res), null, Modifier.size(t.icon.lg))
                            }
                        },
                        label = { Text(tab.label, style = SanchoType.labelSm) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = t.color.fg,
                            selectedTextColor = t.color.fg,
                            indicatorColor = t.color.saffronDim,
                            unselectedIconColor = t.color.muted,
                            unselectedTextColor = t.color.muted,
                        ),
                    )
                }
            }
        },
    ) { pad ->
        NavHost(
            navController = nav,
            startDestination = "home",
            modifier = Modifier.padding(pad),
            enterTransition = EnterSlideFromLeft,
            exitTransition = ExitSlideToLeft,
            popEnterTransition = EnterSlideFromRight,
            popExitTransition = ExitSlideToRight,
            builder = SanchoNavGraph(nav, route),
        )
        // After the NavHost, so its graph is set before an intent's route is opened.
        val activity = LocalContext.current as? MainActivity
        // Read as Compose state, so a new intent's route recomposes this code and restarts the
        // effect. Outside MainActivity the cast yields null and nothing opens.
        val requested = activity?.requestedRoute?.value
        // Keyed on the requested value. Clearing it to null after navigating lets the same route,
        // requested again by a later intent, change the key and open once more.
        LaunchedEffect(requested) {
            if (requested != null) {
                // Pushes onto the current stack, on top of whatever screen is showing.
                nav.navigate(requested)
                activity.requestedRoute.value = null
            }
        }
    }
}

/** The entry this destination is composed for; NavHost provides it as the ViewModel store owner. */
@Composable
internal fun currentEntry(): NavBackStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry

/**
 * An AnimatedContentScope extension, so it can pass its scope and the entry from currentEntry into
 * the home destination's content, along with the displayed route.
 */
@Composable
internal fun AnimatedContentScope.HomeRoute(nav: NavHostController, route: String) {
    HomeDestination(nav, route)(this, currentEntry())
}
