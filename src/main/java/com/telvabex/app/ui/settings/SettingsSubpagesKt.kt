package com.telvabex.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.theme.tokens

@Composable
fun NotificationsScreen(onBack: () -> Unit) {
    val t = tokens()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(t.color.bg),
    ) {
        SettingsBar(
            title = "Notifications",
            onBack = onBack,
        )
        // Inner column under the bar: padding is applied after fillMaxSize, so the inset sits
        // inside the remaining area, and spacedBy puts md gaps only between section labels and
        // cards, not inside a card.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(t.space.lg),
            verticalArrangement = Arrangement.spacedBy(t.space.md),
        ) {
            SectionLabel("PUSH")
            SettingsCard {
                SettingsRow(label = "New message", sublabel = "Mentions + DMs") {
                    SancheeToggle(on = true, onChanged = {})
                }
                // Dividers go only between rows, so no card gets a line above its first row or
                // below its last.
                SettingsDivider()
                SettingsRow(label = "Watchlist alerts", sublabel = "Auction ends + offers") {
                    SancheeToggle(on = true, onChanged = {})
                }
                SettingsDivider()
                SettingsRow(label = "Price drops (6h)", sublabel = "Watchlist only") {
                    SancheeToggle(on = false, onChanged = {})
                }
            }

            SectionLabel("EMAIL")
            SettingsCard {
                SettingsRow(label = "Weekly digest", sublabel = "Sundays") {
                    SancheeToggle(on = false, onChanged = {})
                }
                SettingsDivider()
                SettingsRow(label = "Marketing", sublabel = "Platform news only") {
                    SancheeToggle(on = false, onChanged = {})
                }
            }
        }
    }
}

/**
 * Full-width 1dp rule drawn in the theme's border color.
 */
@Composable
private fun SettingsDivider() {
    val t = tokens()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(t.color.border),
    )
}
