package com.telvabex.app.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.RestartAlt
import androidx.compose.material.icons.rounded.Science
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.launch

// =================== FOUNDER · demo ===================

/** Founder demo seed: toggle the demo seed, reset, reload the seed,
 *  location demo seed. */
@Composable
fun FounderDemoScreen(onBack: () -> Unit) {
    val t = tokens()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { SanchoRepository.getInstance() }
    val locSeed = remember { mutableStateOf(false) }
    val demoSeed = remember { mutableStateOf(true) }
    val demoBusy = remember { mutableStateOf(false) }
    // Runs once per entry to the screen. A failed or null read keeps the defaults (demo seed ON,
    // location seed OFF) rather than crashing the screen.
    LaunchedEffect(Unit) {
        runCatching { repo.locationSeed() }.getOrNull()?.let { v -> locSeed.value = v.enabled }
        runCatching { repo.demoSeedEnabled() }.getOrNull()?.let { v -> demoSeed.value = v }
    }
    Column(Modifier.fillMaxSize().background(t.color.bg)) {
        SettingsBar("Founder · demo", onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(t.space.lg),
            verticalArrangement = Arrangement.spacedBy(t.space.md),
        ) {
            SectionLabel("SEED DATA")
            // Demo-seed master switch. Defaults ON until the stored value is
            // loaded on open; taps are ignored while a change is in flight.
            SettingToggleRow(
                Icons.Rounded.Science,
                "Demo seed",
                "Show the seeded demo customers, history and catalogue. Turn OFF for a real business.",
                demoSeed.value,
            ) { on ->
                if (!demoBusy.value) {
                    // The switch flips at once and the busy flag is raised before the launch, so a
                    // second tap is dropped even before the coroutine starts. The state holders go
                    // with the call so it can update them later.
                    demoSeed.value = on
                    demoBusy.value = true
                    scope.launch { demoSeedToggle(on, ctx, repo, demoSeed, demoBusy) }
                }
            }
            SettingRow(Icons.Rounded.RestartAlt, "Reset to seeded state", "Clear live demo traffic and restore the seeded snapshot. Repeatable.") {
                // This scope is tied to the screen's composition, so leaving the screen cancels
                // any reset, reload or toggle still running.
                scope.launch { resetSeeded(repo, ctx) }
            }
            SettingRow(Icons.Rounded.Refresh, "Reload seed", "Wipe seeded rows and reload the demo catalogue + contacts. Live data survives.") {
                scope.launch { reloadSeed(ctx, repo) }
            }
            SettingToggleRow(
                Icons.Rounded.Place,
                "Reverse-location seed",
                "Land an unknown caller's map on a real restaurant (demo). Off before a real business.",
                locSeed.value,
            ) { on ->
                locSeed.value = on
                // Unlike the demo seed, this switch has no busy flag. Each tap starts its own call
                // and shows the new value immediately.
                scope.launch { locationSeedToggle(repo, on, locSeed) }
            }
            Spacer(Modifier.height(t.space.xl))
        }
    }
}

/**
 * Callers launch on the composition scope's main dispatcher, which Toast needs.
 */
private fun toast(ctx: Context, m: String) { Toast.makeText(ctx, m, Toast.LENGTH_SHORT).show() }
