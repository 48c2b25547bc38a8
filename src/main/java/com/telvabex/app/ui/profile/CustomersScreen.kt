/*
 * Shows a customers screen: a header with a back button, and a body filled from a single
 * conversation fetch. Three remembered state values (rows, loading and failed) are written only by
 * the launched fetch, and a when block reads them in a fixed order to show a loading text, an
 * empty or failure message, or the list. Tapping the back button calls onBack, and each list row
 * is built by CustomersItemContent.
 */
package com.telvabex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.ConversationDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.CancellationException

/**
 * Lists each conversation as a customer; tapping a row passes that customer's phone and name to
 * onOpenCustomer.
 */
@Composable
fun CustomersScreen(
    onBack: () -> Unit,
    onOpenCustomer: (phone: String, name: String) -> Unit,
    repo: SanchoRepository = SanchoRepository.getInstance(),
) {
    // sancho holds the theme tokens used below for colors, spacing, elevation and sizes.
    val sancho = tokens()
    var rows by remember { mutableStateOf<List<ConversationDto>>(emptyList()) }
    // Starts as true so the first frame shows the loading text instead of the empty-state message
    // before the fetch has run.
    var loading by remember { mutableStateOf(true) }
    // Read only when rows is empty, to pick which message to show.
    var failed by remember { mutableStateOf(false) }

    // Keyed on Unit, so the fetch runs once when the screen enters composition and is not repeated
    // on recomposition. Leaving the screen cancels it, and the rethrown CancellationException
    // keeps that from being shown as a failure.
    LaunchedEffect(Unit) {
        loading = true
        // A failure becomes an empty list with its own message, not the "No customers yet" one.
        rows = runCatching { repo.conversations() }.getOrElse { if (it is CancellationException) throw it; failed = true; emptyList() }
        // Cleared only after rows and failed are set, so the when block never sees a finished load
        // with stale values.
        loading = false
    }

    Column(Modifier.fillMaxSize().background(sancho.color.bg)) {
        // Header
        Surface(color = sancho.color.surface, shadowElevation = sancho.elevation.hairline) {
            // The 56dp height is applied after the status bar padding, so the row's content gets
            // the full 56dp below the status bar.
            Row(Modifier.fillMaxWidth().statusBarsPadding().height(56.dp)
                .padding(horizontal = sancho.space.sm),
                verticalAlignment = Alignment.CenterVertically) {
                // The box is clipped to a circle before squishClick is applied, so anything drawn
                // by that modifier stays inside the circle.
                Box(
                    Modifier.size(sancho.button.md).clip(CircleShape)
                        .squishClick(onClick = onBack),
                    contentAlignment = Alignment.Center
                ) {
                    // "Back" is the accessibility description. The auto-mirrored icon flips in
                    // right-to-left layouts.
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back",
                        modifier = Modifier.size(sancho.icon.md), tint = sancho.color.fg)
                }
                Spacer(Modifier.width(sancho.space.xs))
                Text("Customers", color = sancho.color.fg, style = SanchoType.title)
            }
        }

        when {
            // This branch must come first. rows is still empty while loading, so checking it first
            // would flash the empty message.
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Loading…", color = sancho.color.muted, style = SanchoType.bodySm)
            }
            rows.isEmpty() -> Box(
                Modifier.fillMaxSize().padding(sancho.space.xxl),
                contentAlignment = Alignment.Center
            ) {
                // For example, a network error sets failed to true with an empty list and shows
                // the connection text. A successful fetch that returns zero conversations shows
                // the "No customers yet" text.
                Text(
                    if (failed) "Couldn't load your customers. Check the connection and try again."
                    else "No customers yet. They appear here the moment someone orders on your Rocoto number.",
                    color = sancho.color.muted, style = SanchoType.bodySm
                )
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(sancho.space.lg),
                verticalArrangement = Arrangement.spacedBy(sancho.space.sm),
            ) {
                // Keys must be unique; LazyColumn throws if two conversations share a phone.
                items(rows.size, key = { rows[it].phone_number }) { i ->
                    CustomersItemContent(rows, sancho, onOpenCustomer)(this, i)
                }
            }
        }
    }
}
