/*
 * Compose settings subpages for team switching, notification switches, company details and founder
 * demo controls, plus small row and label helpers they share. Screens that need data get the
 * shared SanchoRepository instance once per composition and load state in a LaunchedEffect keyed
 * on Unit. That effect runs a single time when the screen enters composition. Loads are wrapped in
 * runCatching, so a failed call leaves the screen on its starting defaults. Actions run in a
 * remembered coroutine scope, and switches change their state before the background call starts.
 * Notification switches are not sent to the repository; they are kept in the app's shared
 * preferences.
 */
package com.telvabex.app.ui.settings

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.RestartAlt
import androidx.compose.material.icons.rounded.Science
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.telvabex.app.SanchoApplication
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.TeamDto
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * A display name with a role; TeamScreen prints the role under the name and adds a pill only when
 * the role is exactly "Owner".
 */
data class Member(val name: String, val role: String)

// Price range → hub summary mapping: "$4-8" etc.
fun priceRangeLabel(pr: String): String? = when (pr) {
    "cheap" -> "$4-8"
    "mid" -> "$8-15"
    "premium" -> "$15+"
    "varied" -> "mixed"
    else -> null
}

private fun orderUrlLabel(raw: String): String {
    val t = raw.trim()
    if (t.isEmpty()) return "Set your order link"
    // Both scheme strings are removed wherever they appear, so the first "/" left over is the end
    // of the host.
    val noScheme = t.replace("https://", "").replace("http://", "")
    // split always returns at least one element, so a URL with no path yields the whole remainder
    // as host.
    val host = noScheme.split("/").firstOrNull().orEmpty()
    // noScheme begins with host, so this is everything after it, such as "/store/abc", or "" when
    // there is no path.
    val path = noScheme.substringAfter(host, "")
    return when {
        // Host checks ignore case and the first match wins, so the two Uber Eats path cases must
        // stay above the generic Uber Eats branch.
        host.contains("doordash", true) -> "DoorDash"
        host.contains("ubereats", true) && path.contains("/store/") -> "Uber Eats store"
        host.contains("ubereats", true) && path.contains("/search") -> "Uber Eats search"
        host.contains("ubereats", true) -> "Uber Eats"
        host.contains("grubhub", true) -> "Grubhub"
        host.contains("toasttab", true) -> "Toast · your ordering page"
        host.contains("clover.com", true) -> "Clover ordering"
        host.contains("square.site", true) -> "Square ordering"
        host.contains("popmenu", true) -> "Popmenu ordering"
        host.contains("bbot", true) -> "Bbot ordering"
        host.contains("chowly", true) -> "Chowly ordering"
        host.contains("chownow", true) -> "ChowNow ordering"
        host.contains("olo.com", true) -> "Olo ordering"
        else -> host.replace("www.", "")
    }
}

// ── Team ──────────────────────────────────────────────────────────────────


@Composable
private fun Avatar(name: String) {
    // Circular initial badge; an empty name gives an empty text because take(1) on "" is "".
    val t = tokens()
    Box(
        modifier = Modifier.size(32.dp).clip(CircleShape).background(t.color.surfaceAlt),
        contentAlignment = Alignment.Center,
    ) {
        Text(name.take(1).uppercase(), color = t.color.muted, style = SanchoType.captionStrong)
    }
}

/**
 * Capsule drawn in the accent colour, with text in the background colour so it reads against the
 * fill.
 */
@Composable
private fun RolePill(label: String) {
    val t = tokens()
    Box(
        modifier = Modifier.clip(RoundedCornerShape(t.radius.pill)).background(t.color.accent).padding(horizontal = t.space.sm, vertical = t.space.xs),
    ) {
        Text(label, color = t.color.bg, style = SanchoType.micro)
    }
}

@Composable
fun TeamScreen(onBack: () -> Unit) {
    // Lists the user's teams, marking the active one, when there is more than one, then shows the
    // members card and an invite button that opens the system share sheet.
    val t = tokens()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps the same repository reference across recompositions of this screen.
    val repo = remember { SanchoRepository.getInstance() }
    // A fixed one-entry list; nothing on this screen adds to it.
    val members = remember { listOf(Member("Sam", "Owner")) }
    val teams = remember { mutableStateOf<List<TeamDto>>(emptyList()) }
    // Slug of the active team; "" until the load succeeds, so no row shows as active before then.
    val active = remember { mutableStateOf("") }
    // Slug of the team whose switch is pending, or null when none is.
    val switching = remember { mutableStateOf<String?>(null) }

    // Runs once on entry; on failure teams stays empty and the team section stays hidden.
    LaunchedEffect(Unit) { runCatching { repo.teams() }.onSuccess { teams.value = it.teams; active.value = it.active } }

    Column(modifier = Modifier.fillMaxSize().background(t.color.bg)) {
        SettingsBar("Team", onBack)
        Column(modifier = Modifier.fillMaxSize().padding(t.space.lg), verticalArrangement = Arrangement.spacedBy(t.space.md)) {
            // With zero or one team there is nothing to switch, so the whole section is left out.
            if (teams.value.size > 1) {
                SectionLabel("TUS EQUIPOS")
                SettingsCard {
                    teams.value.forEachIndexed { i, tm ->
                        val isActive = tm.slug == active.value
                        // TeamRowClick gets the scope and the switching and active states, so a
                        // click can update what these rows display.
                        Row(
                            modifier = Modifier.fillMaxWidth().squishClick(onClick = TeamRowClick(isActive, tm, scope, switching, repo, active)).padding(t.space.lg),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Avatar(tm.name)
                            Spacer(Modifier.width(t.space.md))
                            Column(Modifier.weight(1f)) {
                                Text(tm.name, color = t.color.fg, style = SanchoType.heading)
                                // A blank city falls back to the team's role for the subtitle.
                                Text(if (tm.city.isBlank()) tm.role else tm.city, color = t.color.muted, style = SanchoType.caption)
                            }
                            // The active row shows a check; another row shows "…" only while its
                            // slug matches switching.
                            if (isActive) Icon(Icons.Rounded.CheckCircle, "Activo", tint = t.color.saffronText, modifier = Modifier.size(20.dp))
                            else if (switching.value == tm.slug) Text("…", color = t.color.muted, style = SanchoType.caption)
                        }
                        // Dividers sit between rows only: with three teams, dividers follow
                        // indices 0 and 1.
                        if (i < teams.value.lastIndex) Box(Modifier.fillMaxWidth().height(t.stroke.hairline).background(t.color.border))
                    }
                }
                Text("Operas un equipo a la vez. Cambiar aquí cambia la tienda que gestionas.", color = t.color.muted, style = SanchoType.caption)
            }
            SectionLabel("MIEMBROS")
            SettingsCard {
                members.forEachIndexed { i, m ->
                    Row(modifier = Modifier.fillMaxWidth().padding(t.space.lg), verticalAlignment = Alignment.CenterVertically) {
                        Avatar(m.name); Spacer(Modifier.width(t.space.md))
                        Column(Modifier.weight(1f)) { Text(m.name, color = t.color.fg, style = SanchoType.heading); Text(m.role, color = t.color.muted, style = SanchoType.caption) }
                        // The pill depends on the role string, so another role text shows no pill.
                        if (m.role == "Owner") RolePill("Owner")
                    }
                    if (i < members.lastIndex) Box(Modifier.fillMaxWidth().height(t.stroke.hairline).background(t.color.border))
                }
            }
            // The share chooser is started inside runCatching, so an exception from startActivity
            // does not crash the screen.
            Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(t.radius.pill)).background(t.color.fg)
                .squishClick(onClick = {
                    val sh = Intent(Intent.ACTION_SEND); sh.type = "text/plain"
                    sh.putExtra(Intent.EXTRA_TEXT, "Join me on Rocoto: https://invite.example/join")
                    runCatching { ctx.startActivity(Intent.createChooser(sh, null)) }
                }).padding(vertical = t.space.md), contentAlignment = Alignment.Center) {
                Text("Invite a teammate", color = t.color.bg, style = SanchoType.label)
            }
            Text("Teammates can review and approve orders. You stay the owner.", color = t.color.muted, style = SanchoType.caption)
        }
    }
}

/**
 * A settings row with a title, a subtitle and a switch. The switch state is kept
 * in the app's settings under the row's title, starting from [initial]. A hairline divider
 * follows unless [last] is set.
 */
@Composable
private fun ToggleRow(
    title: String,
    subtitle: String,
    initial: Boolean,
    last: Boolean,
) {
    val t = tokens()
    // The stored value is read on first composition; each flip is written back, so the switch
    // stands as it was left when the page opens again.
    val prefs = LocalContext.current.getSharedPreferences(SanchoApplication.SETTINGS, Context.MODE_PRIVATE)
    // The title forms the storage key, for example "notify_New message". Two rows with the same
    // title share one value, and renaming a title makes its stored value start again from initial.
    val key = "notify_$title"
    // initial is used only when the key is absent. Because of remember, preferences are read once
    // per time this row enters composition.
    var on by remember { mutableStateOf(prefs.getBoolean(key, initial)) }
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(t.space.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = SanchoType.body, color = t.color.fg)
                Text(subtitle, style = SanchoType.caption, color = t.color.muted)
            }
            Spacer(Modifier.width(t.space.md))
            // The state is changed before the asynchronous apply(), so the switch moves at once
            // even though the write finishes later.
            Switch(
                checked = on,
                onCheckedChange = { on = it; prefs.edit().putBoolean(key, it).apply() },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = t.color.onSaffron,
                    checkedTrackColor = t.color.saffron,
                    checkedBorderColor = t.color.saffron,
                    uncheckedThumbColor = t.color.surface,
                    uncheckedTrackColor = t.color.surface2,
                    uncheckedBorderColor = t.color.borderStrong,
                ),
            )
        }
        if (!last) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(t.stroke.hairline)
                    .background(t.color.border),
            )
        }
    }
}

// Read and write the on-state that backs a toggle row.
private fun toggleRowOn(on: MutableState<Boolean>): Boolean {
    return on.value
}

private fun setToggleRowOn(on: MutableState<Boolean>, value: Boolean) {
    on.value = value
}

/** Company details (the order Excel header + documents). */
@Composable
fun CompanyScreen(onBack: () -> Unit) {
    val t = tokens()
    Column(Modifier.fillMaxSize().background(t.color.bg)) {
        SettingsBar("Company", onBack)
        Column(Modifier.fillMaxSize().padding(t.space.lg), verticalArrangement = Arrangement.spacedBy(t.space.md)) {
            SettingsCard {
            }
            Text("Used on the order Excel and any documents you send.", style = SanchoType.caption, color = t.color.muted)
        }
    }
}

// One labelled value with an icon; a hairline divider follows unless this is the last row.
@Composable
private fun FieldRow(icon: ImageVector, label: String, value: String, last: Boolean) {
    val t = tokens()
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().padding(t.space.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative (null description), so accessibility services read only the
            // label and value.
            Icon(icon, contentDescription = null, modifier = Modifier.size(t.icon.md), tint = t.color.muted)
            Spacer(Modifier.width(t.space.md))
            Column(Modifier.weight(1f)) {
                Text(label, style = SanchoType.caption, color = t.color.muted)
                Text(value, style = SanchoType.body, color = t.color.fg)
            }
        }
        if (!last) Box(Modifier.fillMaxWidth().height(t.stroke.hairline).background(t.color.border))
    }
}

// =================== FOUNDER · demo ===================

/** Founder demo seed: toggle the demo seed, reset, reload the seed,
 *  location demo seed. */
@Composable
fun FounderDemoScreen(onBack: () -> Unit) {
    val t = tokens()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { SanchoRepository.getInstance() }
    // Starts OFF until the stored setting loads.
    val locSeed = remember { mutableStateOf(false) }
    val demoSeed = remember { mutableStateOf(true) }
    // Set before a demo-seed change is launched. This screen never sets it back to false; only
    // founderDemoSeedToggle, which receives it, can clear it.
    val demoBusy = remember { mutableStateOf(false) }
    // Each load has its own runCatching, so a failed location-seed read does not stop the
    // demo-seed read. Any failure keeps that switch's default.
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
                    // The switch changes at once, before the repository call.
                    // founderDemoSeedToggle receives the state and can change it again.
                    demoSeed.value = on
                    demoBusy.value = true
                    scope.launch { founderDemoSeedToggle(on, ctx, repo, demoSeed, demoBusy) }
                }
            }
            // There is no busy guard here, so each tap launches a separate reset coroutine.
            SettingRow(Icons.Rounded.RestartAlt, "Reset to seeded state", "Clear live demo traffic and restore the seeded snapshot. Repeatable.") {
                scope.launch { founderDemoReset(repo, ctx) }
            }
            // Like reset, every tap starts its own reload with no guard against overlap.
            SettingRow(Icons.Rounded.Refresh, "Reload seed", "Wipe seeded rows and reload the demo catalogue + contacts. Live data survives.") {
                scope.launch { founderDemoSeedRefresh(ctx, repo) }
            }
            SettingToggleRow(
                Icons.Rounded.Place,
                "Reverse-location seed",
                "Land an unknown caller's map on a real restaurant (demo). Off before a real business.",
                locSeed.value,
            ) { on ->
                locSeed.value = on
                // This switch also changes first with no busy flag, so fast taps can launch
                // overlapping calls. The helper receives locSeed and can change it afterwards.
                scope.launch { founderLocationSeedToggle(repo, on, locSeed) }
            }
            Spacer(Modifier.height(t.space.xl))
        }
    }
}

/**
 * Short-duration toast; it needs a Context that can show UI.
 */
private fun toast(ctx: Context, m: String) { Toast.makeText(ctx, m, Toast.LENGTH_SHORT).show() }

@Composable
fun NotificationsScreen(onBack: () -> Unit) {
    // Two cards of persisted switches. Each row keeps its own value, keyed by its title, so the
    // defaults below apply only until the user first flips a switch.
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
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(t.space.lg),
            verticalArrangement = Arrangement.spacedBy(t.space.md),
        ) {
            SectionLabel("PUSH")
            SettingsCard {
                // The last row in each card passes last = true so no divider trails the card's
                // bottom edge.
                ToggleRow("New message", "Mentions + DMs", initial = true, last = false)
                ToggleRow("Watchlist alerts", "Auction ends + offers", initial = true, last = false)
                ToggleRow("Price drops (6h)", "Watchlist only", initial = false, last = true)
            }

            SectionLabel("EMAIL")
            SettingsCard {
                ToggleRow("Weekly digest", "Sundays", initial = false, last = false)
                ToggleRow("Marketing", "Platform news only", initial = false, last = true)
            }
        }
    }
}

/**
 * A fixed 1.dp line in the border colour, unlike the rows above that use the hairline stroke
 * token.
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
