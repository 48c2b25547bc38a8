package com.telvabex.app.ui.settings

import android.content.Intent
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.TeamDto
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.launch

data class Member(val name: String, val role: String)

// Price range → hub summary mapping: "$4-8" etc.
fun priceRangeLabel(pr: String): String? = when (pr) {
    "cheap" -> "$4-8"
    "mid" -> "$8-15"
    "premium" -> "$15+"
    "varied" -> "mixed"
    else -> null
}

/**
 * Turns a stored order link into a short label; blank input gets a prompt instead of a host name.
 */
private fun orderUrlLabel(raw: String): String {
    val t = raw.trim()
    if (t.isEmpty()) return "Set your order link"
    // The scheme is dropped so that the text before the first slash is the host; without a slash
    // the whole string counts as the host.
    val noScheme = t.replace("https://", "").replace("http://", "")
    val host = noScheme.split("/").firstOrNull().orEmpty()
    val path = noScheme.substringAfter(host, "")
    // Order matters: the Uber Eats store and search checks must stay above the plain Uber Eats
    // match, or they would never be reached.
    return when {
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
    val t = tokens()
    Box(
        modifier = Modifier.size(32.dp).clip(CircleShape).background(t.color.surfaceAlt),
        contentAlignment = Alignment.Center,
    ) {
        // Shows the first letter uppercased; an empty name leaves the circle blank.
        Text(name.take(1).uppercase(), color = t.color.muted, style = SanchoType.captionStrong)
    }
}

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
    val t = tokens()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { SanchoRepository.getInstance() }
    // The member list is a fixed single entry, not loaded from the repository.
    val members = remember { listOf(Member("Sam", "Owner")) }
    val teams = remember { mutableStateOf<List<TeamDto>>(emptyList()) }
    val active = remember { mutableStateOf("") }
    val switching = remember { mutableStateOf<String?>(null) }

    // Teams load once per entry. On failure the list stays empty and the team switcher below stays
    // hidden.
    LaunchedEffect(Unit) { runCatching { repo.teams() }.onSuccess { teams.value = it.teams; active.value = it.active } }

    Column(modifier = Modifier.fillMaxSize().background(t.color.bg)) {
        SettingsBar("Team", onBack)
        Column(modifier = Modifier.fillMaxSize().padding(t.space.lg), verticalArrangement = Arrangement.spacedBy(t.space.md)) {
            // The switcher only appears when there is more than one team to choose between.
            if (teams.value.size > 1) {
                SectionLabel("TUS EQUIPOS")
                SettingsCard {
                    teams.value.forEachIndexed { i, tm ->
                        val isActive = tm.slug == active.value
                        Row(
                            modifier = Modifier.fillMaxWidth().squishClick(onClick = {
                                if (!isActive) {
                                    // Setting the pending slug first lets that row show the
                                    // ellipsis while the switch and reload run.
                                    scope.launch {
                                        switching.value = tm.slug
                                        // The team list is refreshed only when the switch reports
                                        // true, so the check mark moves to the team the server now
                                        // calls active, and hydrate runs before the pending mark
                                        // clears.
                                        runCatching { repo.switchTeam(tm.slug) }.onSuccess { ok ->
                                            if (ok) { runCatching { repo.teams() }.onSuccess { active.value = it.active }; switching.value = tm.slug; repo.hydrate(); switching.value = null }
                                        }
                                    }
                                }
                            }).padding(t.space.lg),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Avatar(tm.name)
                            Spacer(Modifier.width(t.space.md))
                            Column(Modifier.weight(1f)) {
                                Text(tm.name, color = t.color.fg, style = SanchoType.heading)
                                // Falls back to the role when no city is set.
                                Text(if (tm.city.isBlank()) tm.role else tm.city, color = t.color.muted, style = SanchoType.caption)
                            }
                            // The active check mark takes precedence over the pending ellipsis on
                            // the same row.
                            if (isActive) Icon(Icons.Rounded.CheckCircle, "Activo", tint = t.color.saffronText, modifier = Modifier.size(20.dp))
                            else if (switching.value == tm.slug) Text("…", color = t.color.muted, style = SanchoType.caption)
                        }
                        // Hairline dividers go between rows only, never after the last one.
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
                        // Only the "Owner" role gets a pill.
                        if (m.role == "Owner") RolePill("Owner")
                    }
                    if (i < members.lastIndex) Box(Modifier.fillMaxWidth().height(t.stroke.hairline).background(t.color.border))
                }
            }
            // The share launch is wrapped in runCatching so a device with no share target does not
            // crash the screen.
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
