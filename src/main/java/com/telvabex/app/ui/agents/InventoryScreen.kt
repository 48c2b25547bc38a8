/*
 * Provides the product list of the agent settings: a card that opens it, and a full-screen list
 * that loads the catalogue once through the shared repository and shows one row per SKU. The
 * list's state has three cases: null while loading, empty when the catalogue is empty or the load
 * failed, and otherwise the loaded SKUs. Asking for an editing link is handed back to the caller
 * through onEmailLink.
 */
package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Inventory2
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
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.SkuDto
import com.telvabex.app.ui.agents.feature.euro
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

// The "Your products" entry of the agent settings: opens the product list.
@Composable
internal fun InventoryCard(onClick: () -> Unit) {
    val t = tokens()
    // The whole row is the tap target, and the text's weight pushes the chevron to the trailing
    // edge.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.base))
            .background(t.color.surface2)
            .squishClick(onClick = onClick)
            .padding(horizontal = t.space.lg, vertical = t.space.md),
    ) {
        Icon(Icons.Rounded.Inventory2, null, Modifier.size(t.icon.md), tint = t.color.saffronText)
        Spacer(Modifier.width(t.space.md))
        Text("See your products", Modifier.weight(1f), style = SanchoType.label, color = t.color.fg)
        Icon(Icons.Rounded.ChevronRight, null, Modifier.size(t.icon.md), tint = t.color.muted)
    }
}

// Full-screen list of the catalogue's SKUs, with a way to get an editing link by e-mail.
@Composable
internal fun InventoryScreen(onBack: () -> Unit, onEmailLink: () -> Unit) {
    val t = tokens()
    // Null means not loaded yet, which shows neither rows nor the empty message.
    var skus by remember { mutableStateOf<List<SkuDto>?>(null) }
    // Runs once when the screen enters composition. A thrown load error becomes an empty list, so
    // a failure looks the same as an empty catalogue.
    LaunchedEffect(Unit) { skus = runCatching { SanchoRepository.getInstance().catalogue() }.getOrDefault(emptyList()) }
    Column(Modifier.fillMaxSize().background(t.color.bg)) {
        Surface(color = t.color.surface, shadowElevation = t.elevation.hairline) {
            // The bar pads for the status bar before applying its fixed 56 dp height.
            Row(
                Modifier.fillMaxWidth().statusBarsPadding().height(56.dp).padding(horizontal = t.space.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(t.button.md).clip(CircleShape).squishClick(onClick = onBack), contentAlignment = Alignment.Center) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back", Modifier.size(t.icon.md), tint = t.color.fg)
                }
                Spacer(Modifier.width(t.space.xs))
                Text("Your products", Modifier.weight(1f), color = t.color.fg, style = SanchoType.title)
                // Clip and click come before padding, so the tap area covers the full button size
                // while the glyph is inset inside it.
                Icon(Icons.Rounded.Email, "Email me a link", Modifier.size(t.button.md).clip(CircleShape).squishClick(onClick = onEmailLink).padding(t.space.sm), tint = t.color.saffronText)
            }
        }
        // Copied to a local so the smart cast and the list below read one snapshot of the state.
        val list = skus
        if (list != null && list.isEmpty()) {
            Text("No products yet.", Modifier.padding(t.space.lg), color = t.color.muted, style = SanchoType.body)
        }
        LazyColumn(
            contentPadding = androidx.compose.foundation.layout.PaddingValues(t.space.lg),
            verticalArrangement = Arrangement.spacedBy(t.space.sm),
        ) {
            // Keys are SKU ids, which must be unique in the list because LazyColumn rejects
            // duplicate keys.
            items(list.orEmpty(), key = { it.id }) { sku -> SkuRow(sku) }
        }
    }
}

@Composable
private fun SkuRow(sku: SkuDto) {
    val t = tokens()
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(horizontal = t.space.lg, vertical = t.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the name column take whatever width the price leaves.
        Column(Modifier.weight(1f)) {
            Text(sku.name, color = t.color.fg, style = SanchoType.body)
            // Blank parts are dropped before joining. Code "A1" with a blank family shows just
            // "A1", and two blanks show an empty line.
            Text(listOf(sku.code, sku.family).filter { it.isNotBlank() }.joinToString(" · "), color = t.color.muted, style = SanchoType.caption)
        }
        // A null price shows a dash. Otherwise the euro amount with decimals is followed by " / "
        // and the base unit.
        Text(sku.price?.let { "${euro(it, decimals = true)} / ${sku.base_unit}" } ?: "—", color = t.color.fg, style = SanchoType.data)
    }
}
