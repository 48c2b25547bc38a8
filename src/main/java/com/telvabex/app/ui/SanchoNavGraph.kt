/*
 * Registers the root navigation destinations by implementing the builder function type, so an
 * instance can be passed wherever a NavGraphBuilder lambda is expected. Each route string maps to
 * a screen composable that shares the same NavHostController.
 */
package com.telvabex.app.ui

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.telvabex.app.ui.settings.TeamScreen

/** Destinations of the root NavHost in [SanchoNav]. */
internal class SanchoNavGraph(
    private val nav: NavHostController,
    private val route: String,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(builder: NavGraphBuilder) {
        // Only the home screen receives the route value given to this class.
        builder.composable("home") { HomeRoute(nav = nav, route = route) }
        builder.composable("reports") { ReportsRoute(nav = nav) }
        builder.composable("customers") { CustomersRoute(nav = nav) }
        // The path argument phone is required, while the query argument name is optional and
        // becomes an empty string when omitted.
        builder.composable(
            "customer/{phone}?name={name}",
            arguments = listOf(navArgument("name") { type = NavType.StringType; defaultValue = "" }),
        ) { CustomerRoute(nav = nav) }
        builder.composable("inbox") { InboxRoute(nav = nav) }
        // The prebuilt pedidosDestination is passed directly as content instead of being wrapped
        // in a lambda.
        builder.composable("pedidos", content = pedidosDestination)
        builder.composable("brief") { BriefRoute(nav = nav) }
        builder.composable("settings") { SettingsRoute(nav = nav) }
        // TeamScreen gets only a back callback that pops the back stack.
        builder.composable("settings/team") { TeamScreen(onBack = { nav.popBackStack() }) }
        builder.composable("settings/notifications") { NotificationsRoute(nav = nav) }
        builder.composable("settings/founder") { FounderRoute(nav = nav) }
        // Configuración de un agente.
        builder.composable("agentes/settings/{agentId}") { AgentSettingsRoute(nav = nav) }
        builder.composable(
            "agent_chat/{agent}",
            arguments = listOf(navArgument("agent") { type = NavType.StringType }),
        ) { AgentChatRoute(nav = nav) }
        builder.composable("import") { ImportRoute(nav = nav) }
        // Conversación con un cliente.
        builder.composable(
            "conversation/{phone}/{name}?highlight={highlight}",
            arguments = listOf(navArgument("highlight") { type = NavType.StringType; nullable = true; defaultValue = null }),
        ) {
            // The highlight argument is nullable, so "conversation/123/Ana" opens with a null
            // highlight.
            ConversationRoute(nav = nav)
        }
    }
}
