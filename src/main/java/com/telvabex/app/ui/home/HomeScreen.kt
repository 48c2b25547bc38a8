/*
 * Builds the home menu: a scrolling column with a heading, a tagline and nine entries. Four
 * entries call their own callbacks. The other five pass a fixed route string to onNavigate, so the
 * caller must handle exactly those strings. HomeRow draws each entry as a bordered card with an
 * icon, a title and a subtitle, and makes the whole card tappable.
 */
package com.telvabex.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.rounded.Assessment
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.LocalShipping
import androidx.compose.material.icons.rounded.People
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.SmartToy
import androidx.compose.material.icons.rounded.Today
import androidx.compose.material.icons.rounded.UploadFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * The start screen: one row per place the team works in. Brief, reports, customers and settings
 * have their own callbacks; every other place is reached by route through [onNavigate].
 */
@Composable
fun HomeScreen(
    onOpenBrief: () -> Unit,
    onNavigate: (String) -> Unit,
    onOpenReports: () -> Unit,
    onOpenCustomers: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    val t = tokens()
    // verticalScroll comes before padding, so the padding scrolls with the content instead of
    // staying fixed at the screen edges.
    Column(
        Modifier.fillMaxSize().background(t.color.bg).verticalScroll(rememberScrollState()).padding(t.space.lg),
        verticalArrangement = Arrangement.spacedBy(t.space.sm),
    ) {
        Text("Today", color = t.color.fg, style = SanchoType.display)
        Text("Rocoto turns your customers' chats into orders.", color = t.color.muted, style = SanchoType.body)
        // This Spacer has no size of its own. Its xs padding on every side gives a gap of twice
        // xs, added to the column's sm spacing, between the intro and the rows.
        Spacer(Modifier.padding(t.space.xs))
        HomeRow(Icons.Rounded.Today, "Daily brief", "Today's orders and shop baskets", onOpenBrief)
        // Route strings are passed to onNavigate exactly as written here.
        HomeRow(Icons.Rounded.Forum, "Inbox", "Customer conversations") { onNavigate("inbox") }
        HomeRow(Icons.Rounded.LocalShipping, "Delivery plan", "Agreed orders per day") { onNavigate("pedidos") }
        HomeRow(Icons.Rounded.People, "Customers", "Profiles and dossiers", onOpenCustomers)
        HomeRow(Icons.Rounded.Assessment, "Reports", "What Rocoto reports to you", onOpenReports)
        // Both agent entries end their route with "orders" as a path segment.
        HomeRow(Icons.Rounded.SmartToy, "Orders agent", "How Rocoto works for you") { onNavigate("agentes/settings/orders") }
        HomeRow(Icons.AutoMirrored.Rounded.Chat, "Chat with Rocoto", "Customise your agent") { onNavigate("agent_chat/orders") }
        HomeRow(Icons.Rounded.UploadFile, "Import catalogue", "Bring your products in") { onNavigate("import") }
        HomeRow(Icons.Rounded.Settings, "Settings", "Team, billing, notifications", onOpenSettings)
    }
}

/**
 * The background and border share one shape, so the fill and the hairline outline line up. The
 * padding is applied after squishClick, so the whole padded card is the tap target.
 */
@Composable
private fun HomeRow(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    val t = tokens()
    val shape = RoundedCornerShape(t.radius.card)
    Row(
        Modifier
            .fillMaxWidth()
            .background(t.color.surface, shape)
            .border(t.stroke.hairline, t.color.border, shape)
            .squishClick(onClick = onClick)
            .padding(t.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description; the title and subtitle carry the meaning.
        Icon(icon, contentDescription = null, tint = t.color.saffronText)
        Spacer(Modifier.width(t.space.md))
        Column {
            Text(title, color = t.color.fg, style = SanchoType.heading)
            Text(subtitle, color = t.color.muted, style = SanchoType.bodySm)
        }
    }
}
