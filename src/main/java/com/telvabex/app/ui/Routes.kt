/*
 * Maps each navigation destination to its screen. Every route function reads its arguments from
 * the back-stack entry that currentEntry returns, and turns the screen's callbacks into navigate
 * or popBackStack calls on the shared controller. conversationRoute builds the conversation path
 * that the inbox, the brief, the customer card and MainActivity's intent handling all push.
 */
package com.telvabex.app.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.telvabex.app.ui.agents.AgentChatScreen
import com.telvabex.app.ui.agents.AgentSettingsScreen
import com.telvabex.app.ui.conversation.ConversationScreen
import com.telvabex.app.ui.importflow.ImportCatalogScreen
import com.telvabex.app.ui.inbox.InboxScreen
import com.telvabex.app.ui.order.DailyBriefScreen
import com.telvabex.app.ui.profile.CustomerCardScreen
import com.telvabex.app.ui.profile.CustomersScreen
import com.telvabex.app.ui.reports.WorkInboxScreen
import com.telvabex.app.ui.settings.FounderDemoScreen
import com.telvabex.app.ui.settings.SettingsScreen

/** The conversation route for a customer; [highlight] names a message to centre and flash. */
internal fun conversationRoute(phone: String, name: String, highlight: String = ""): String =
    "conversation/${Uri.encode(phone)}/${Uri.encode(name.ifBlank { phone })}" +
        if (highlight.isNotBlank()) "?highlight=${Uri.encode(highlight)}" else ""

@Composable
internal fun InboxRoute(nav: NavHostController) {
    // For phone "+34 600" and a blank name, the pushed route is
    // "conversation/%2B34%20600/%2B34%20600". It has no query part when highlight is blank.
    InboxScreen(onOpen = { phone, name, highlight -> nav.navigate(conversationRoute(phone, name, highlight)) })
}

@Composable
internal fun ConversationRoute(nav: NavHostController) {
    // Missing arguments read as empty strings. Highlight is a comma list, so "m1,,m2" gives [m1,
    // m2], and no highlight gives an empty list.
    val args = currentEntry().arguments
    ConversationScreen(
        phone = args?.getString("phone").orEmpty(),
        name = args?.getString("name").orEmpty(),
        onBack = { nav.popBackStack() },
        highlightIds = args?.getString("highlight")?.split(',').orEmpty().filter { it.isNotBlank() },
    )
}

@Composable
internal fun BriefRoute(nav: NavHostController) {
    // The message id rides along as the highlight query.
    DailyBriefScreen(
        onBack = { nav.popBackStack() },
        onOpenChat = { phone, name, messageId -> nav.navigate(conversationRoute(phone, name, messageId)) },
    )
}

@Composable
internal fun CustomersRoute(nav: NavHostController) {
    // The name travels as a query parameter, not as a path segment.
    CustomersScreen(
        onBack = { nav.popBackStack() },
        onOpenCustomer = { phone, name -> nav.navigate("customer/${Uri.encode(phone)}?name=${Uri.encode(name)}") },
    )
}

@Composable
internal fun CustomerRoute(nav: NavHostController) {
    // Opening the chat goes through conversationRoute, which falls back to the phone when the name
    // is blank.
    val args = currentEntry().arguments
    CustomerCardScreen(
        phone = args?.getString("phone").orEmpty(),
        name = args?.getString("name").orEmpty(),
        onBack = { nav.popBackStack() },
        onOpenChat = { phone, name -> nav.navigate(conversationRoute(phone, name)) },
    )
}

@Composable
internal fun AgentSettingsRoute(nav: NavHostController) {
    // agentId is read once and reused for the chat route, so both screens see the same id.
    val agentId = currentEntry().arguments?.getString("agentId").orEmpty()
    AgentSettingsScreen(
        agentId = agentId,
        onBack = { nav.popBackStack() },
        onCustomizeChat = { nav.navigate("agent_chat/${Uri.encode(agentId)}") },
    )
}

@Composable
internal fun AgentChatRoute(nav: NavHostController) {
    // Reads the "agent" argument; a missing one becomes an empty string.
    AgentChatScreen(agent = currentEntry().arguments?.getString("agent").orEmpty(), onBack = { nav.popBackStack() })
}

@Composable
internal fun ReportsRoute(nav: NavHostController) {
    // A report only carries a phone, so the customer route is pushed without the name query.
    WorkInboxScreen(onBack = { nav.popBackStack() }, onOpenCustomer = { phone -> nav.navigate("customer/${Uri.encode(phone)}") })
}

@Composable
internal fun SettingsRoute(nav: NavHostController) {
    SettingsScreen(
        onOpenTeam = { nav.navigate("settings/team") },
        onOpenNotifications = { nav.navigate("settings/notifications") },
        onOpenFounder = { nav.navigate("settings/founder") },
        onBack = { nav.popBackStack() },
    )
}

@Composable
internal fun AnimatedContentScope.NotificationsRoute(nav: NavHostController) {
    // Builds the notifications destination's content and invokes it with this AnimatedContentScope
    // and the current entry, the two values NavHost hands a composable destination.
    NotificationsDestination(nav)(this, currentEntry())
}

@Composable
internal fun FounderRoute(nav: NavHostController) {
    FounderDemoScreen(onBack = { nav.popBackStack() })
}

@Composable
internal fun ImportRoute(nav: NavHostController) {
    ImportCatalogScreen(onBack = { nav.popBackStack() })
}
