/*
 * Renders a customer screen: a top bar with a back button, then a lazy list holding an identity
 * card, an editable ERP code card, a facts section and an open-tabs section. CustomerCardScreen
 * owns the profile, dossier, loading and ERP-code states, fills them from the repository whenever
 * the phone changes, and hands them down to the item composables, which recompose as the states
 * change. An ERP code edit is shown at once and then replaced by the value the repository returns.
 * The facts and tabs sections show "Loading…" while loading is true and an empty-state line after
 * it.
 */
package com.telvabex.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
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
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.CustomerCardDto
import com.telvabex.app.data.CustomerFactDto
import com.telvabex.app.data.CustomerProfileDto
import com.telvabex.app.data.CustomerTabDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.components.kit.SectionLabel
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.formatPhone
import com.telvabex.app.util.initials
import com.telvabex.app.util.shortTime
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Entry point of the screen; phone keys the data load, name is only a fallback label, and repo
 * defaults to SanchoRepository.getInstance() unless a caller passes one in.
 */
@Composable
fun CustomerCardScreen(
    phone: String,
    name: String,
    onBack: () -> Unit,
    onOpenChat: (phone: String, name: String) -> Unit = { _, _ -> },
    repo: SanchoRepository = SanchoRepository.getInstance(),
) {
    val t = tokens()
    val scope = rememberCoroutineScope()
    // Profile, dossier and ERP code stay null until their fetch succeeds, so every reader below
    // must handle null.
    val profile = remember { mutableStateOf<CustomerProfileDto?>(null) }
    val dossier = remember { mutableStateOf<CustomerCardDto?>(null) }
    // Starts true so the first frame shows "Loading…" in the facts and tabs sections rather than
    // their empty-state text.
    val loading = remember { mutableStateOf(true) }
    // Kept apart from the dossier so an edit can change it without touching the dossier; each
    // completed load seeds it from the dossier.
    val erpCode = remember { mutableStateOf<String?>(null) }

    // Load profile and dossier; failures leave the corresponding value empty.
    LaunchedEffect(phone) {
        // Set again on each phone change; the previous profile and dossier stay visible until the
        // new results replace them, since only the empty-state text reads this flag.
        loading.value = true
        // Profile and dossier are fetched one after the other, so the dossier waits for the
        // profile. Each call is wrapped separately, so one failing still leaves the other's
        // result. A cancelled load stops here and leaves the states to the new one.
        profile.value = runCatching { repo.customerProfile(phone) }.getOrElse { if (it is CancellationException) throw it; null }
        dossier.value = runCatching { repo.customerCard(phone) }.getOrElse { if (it is CancellationException) throw it; null }
        // Overwrites any code typed while the load ran, and becomes null when the dossier fetch
        // failed.
        erpCode.value = dossier.value?.erp_client_code
        // Cleared even when both fetches failed, so the sections then show their "nothing" text.
        loading.value = false
    }

    // A blank display_name counts as missing: display_name "  " with name "Ana" gives "Ana", and
    // with a blank name too the formatted phone is shown.
    val displayName = profile.value?.display_name?.ifBlank { null }
        ?: name.ifBlank { formatPhone(phone) }

    Column(modifier = Modifier.fillMaxSize().background(t.color.bg)) {
        Surface(color = t.color.surface, shadowElevation = t.elevation.hairline) {
            // Fixed 56dp bar placed below the status bar inset.
            Row(
                Modifier.fillMaxWidth().statusBarsPadding().height(56.dp)
                    .padding(horizontal = t.space.sm),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Box(
                    Modifier.size(t.button.md).clip(CircleShape).squishClick(onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back", Modifier.size(t.icon.md), tint = t.color.fg) }
                Spacer(Modifier.width(t.space.xs))
                Text("Customer", style = SanchoType.title, color = t.color.fg)
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(t.space.lg),
            verticalArrangement = Arrangement.spacedBy(t.space.xl),
        ) {
            // The narrative becomes the card's note text, and is empty when there is no profile;
            // the chat callback gets the resolved display name rather than the raw name argument.
            item { IdentityCard(displayName, phone, profile.value, profile.value?.narrative.orEmpty()) { onOpenChat(phone, displayName) } }
            item {
                // The typed code is shown at once; a successful save replaces it with the
                // repository's returned value, and a failed save leaves the typed value showing.
                ErpCodeCard(erpCode.value) { code ->
                    erpCode.value = code
                    scope.launch { runCatching { repo.setErpCode(phone, code) }.onSuccess { erpCode.value = it } }
                }
            }
            // The state holders are passed in, not their values, so this item reads dossier and
            // loading itself when it composes.
            item { CustomerFactsItem(t, dossier, loading) }
            item { ActionsItem(t, dossier, loading) }
        }
    }
}

// Fila de una pestaña del cliente: punto de color, texto (o su tipo si está
// vacío) y, si la hay, la hora del temporizador o, en su defecto, del vencimiento.
@Composable
internal fun TabRow(tab: CustomerTabDto) {
    val t = tokens()
    // A timer takes priority over the due date, and a blank formatted time counts as absent: a
    // timer that formats to "" falls through to due_at, and if that is blank too no time is shown.
    val time = tab.timer?.let { shortTime(it) }?.takeIf { it.isNotBlank() }
        ?: tab.due_at?.let { shortTime(it) }?.takeIf { it.isNotBlank() }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fixed 6dp saffron dot marking the row.
        Box(Modifier.size(6.dp).clip(CircleShape).background(t.color.saffron))
        Spacer(Modifier.width(t.space.md))
        // Weight 1f lets the text take the free width and pushes the time group to the row's end.
        Text(
            tab.text.ifBlank { tab.kind },
            modifier = Modifier.weight(1f),
            style = SanchoType.bodySm,
            color = t.color.fg,
        )
        // The clock icon and time appear only when one of the two times gave text.
        if (time != null) {
            Spacer(Modifier.width(t.space.sm))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.Schedule, null, modifier = Modifier.size(t.icon.sm), tint = t.color.faint)
                Spacer(Modifier.width(t.space.xxs))
                Text(
                    time,
                    style = SanchoType.captionTabular,
                    color = t.color.faint,
                )
            }
        }
    }
}

// Bordered card row: a pill with the capitalized fact kind, then the fact text,
// struck through and faint when the fact is dead.
@Composable
private fun FactRow(fact: CustomerFactDto) {
    // Rows align to the top so the pill stays beside the first line when the fact text wraps.
    val t = tokens()
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.md),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            Modifier
                .clip(RoundedCornerShape(t.radius.pill))
                .background(t.color.surface2)
                .padding(horizontal = t.space.sm, vertical = t.space.xxs),
        ) {
            // The kind is lowercased, then its first character is uppercased, so "PREFERENCE"
            // shows as "Preference".
            Text(
                fact.kind.lowercase().replaceFirstChar { it.uppercase() },
                style = SanchoType.labelSm,
                color = t.color.muted,
            )
        }
        Spacer(Modifier.width(t.space.md))
        // Weight 1f lets long fact text wrap beside the pill instead of pushing past the card.
        Text(
            fact.text,
            style = if (fact.dead) SanchoType.bodySm.copy(textDecoration = TextDecoration.LineThrough) else SanchoType.bodySm,
            color = if (fact.dead) t.color.faint else t.color.fg,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Faint one-line message used by the facts and tabs sections for their loading and empty states.
 */
@Composable
private fun EmptyLine(text: String) {
    val t = tokens()
    Text(text, style = SanchoType.bodySm, color = t.color.faint)
}

// Customer identity card of the profile screen: initials, name, place or
// phone, key stats, the ficha note and a tappable chat row.
@Composable
private fun IdentityCard(
    displayName: String,
    phone: String,
    profile: CustomerProfileDto?,
    fichaText: String,
    onOpenChat: () -> Unit,
) {
    // The card needs displayName already resolved, so its initials and title come from a formatted
    // phone when no name exists.
    val t = tokens()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.sheet))
            .background(t.color.elevated)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.sheet))
            .padding(t.space.xl),
        verticalArrangement = Arrangement.spacedBy(t.space.lg),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(52.dp)
                    .clip(CircleShape)
                    .background(t.color.saffronDim),
                contentAlignment = Alignment.Center,
            ) {
                // Initials come from the resolved display name and sit in a 52dp saffron circle.
                Text(initials(displayName), color = t.color.saffronText, style = SanchoType.label)
            }
            Spacer(Modifier.width(t.space.md))
            Column(Modifier.weight(1f)) {
                Text(displayName, color = t.color.fg, style = SanchoType.heading)
                // Business name first, then the address, else the phone number.
                val place = profile?.location?.business?.takeIf { it.isNotBlank() }
                    ?: profile?.location?.address?.takeIf { it.isNotBlank() }
                // With no profile, or no non-blank location field, the subtitle falls back to the
                // formatted phone.
                Text(place ?: formatPhone(phone), color = t.color.muted, style = SanchoType.bodySm)
            }
        }

        // Only positive values make a tile, so a zero or missing stat is hidden rather than shown
        // as 0; order count 12, lifetime 1234.9 and cadence 6.5 give "12", "€1234" and "6d", since
        // toInt drops the fraction.
        val stats = buildList {
            profile?.stats?.order_count?.takeIf { it > 0 }?.let { add("Orders" to "$it") }
            profile?.stats?.lifetime_value?.takeIf { it > 0.0 }?.let { add("Lifetime" to "€${it.toInt()}") }
            profile?.cadence_days?.takeIf { it > 0.0 }?.let { add("Every" to "${it.toInt()}d") }
            profile?.streak_weeks?.takeIf { it > 0 }?.let { add("Streak" to "${it}w") }
        }
        // With no positive stats the whole tile row is left out.
        if (stats.isNotEmpty())
            Row(horizontalArrangement = Arrangement.spacedBy(t.space.sm)) {
                // Each tile gets weight 1f, so the tiles present share the row width equally.
                stats.take(4).forEach { (k, v) ->
                    Column(
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(t.radius.base))
                            .background(t.color.surface2)
                            .padding(horizontal = t.space.sm, vertical = t.space.md),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(v, style = SanchoType.dataLg, color = t.color.fg)
                        Text(k, style = SanchoType.caption, color = t.color.muted)
                    }
                }
            }
        // The note is shown only when it has non-blank text.
        if (!fichaText.isBlank()) Text(fichaText, color = t.color.fg, style = SanchoType.bodySm)

        // The whole row is the tap target for opening the chat.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.card))
                .background(t.color.surface2)
                .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
                .squishClick { onOpenChat() }
                .padding(horizontal = t.space.lg, vertical = t.space.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Open chat", Modifier.weight(1f), color = t.color.fg, style = SanchoType.label)
            Icon(Icons.Rounded.ChevronRight, null, Modifier.size(t.icon.md), tint = t.color.muted)
        }
    }
}

// Shows the customer's ERP code and lets the user edit it inline.
@Composable
private fun ErpCodeCard(
    code: String?,
    onSave: (String) -> Unit,
) {
    // Edit mode and the draft are remembered inside this card, so the parent only ever sees a
    // finished, trimmed value through onSave.
    val t = tokens()
    // Inline edit state for the ERP client code.
    var editing by remember { mutableStateOf(false) }
    var draft by remember { mutableStateOf("") }

    Column(
        // Spacing comes from the token scale.
        verticalArrangement = Arrangement.spacedBy(t.space.md),
    ) {
        SectionLabel("Their code in your ERP")
        Row(
            // A two-line ERP-code card; "Not set" placeholder when blank.
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.card))
                .background(t.color.surface)
                .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
                .padding(
                    horizontal = t.space.lg,
                    vertical = t.space.md,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = "Client code",
                    style = SanchoType.bodySm,
                    color = t.color.muted,
                )
                if (editing) {
                    BasicTextField(
                        value = draft,
                        onValueChange = { draft = it.take(40) },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = SanchoType.data.copy(color = t.color.fg),
                        singleLine = true,
                        cursorBrush = androidx.compose.ui.graphics.SolidColor(t.color.saffron),
                    )
                } else {
                    // A null or blank code shows "Not set" in the faint color, while a real code
                    // uses the normal foreground.
                    val shown = code?.takeIf { it.isNotBlank() } ?: "Not set"
                    Text(
                        text = shown,
                        style = SanchoType.data,
                        color = if (code.isNullOrBlank()) t.color.faint else t.color.fg,
                    )
                }
            }
            Spacer(Modifier.width(t.space.sm))
            Box(
                modifier = Modifier
                    .size(t.button.md)
                    .clip(CircleShape)
                    .background(if (editing) t.color.saffronDim else t.color.surface2)
                    .squishClick {
                        // The one button toggles between modes: in edit mode it saves and leaves
                        // editing, otherwise it enters editing.
                        if (editing) {
                            // The draft is trimmed before saving, so "  A12 " is saved as "A12",
                            // and a blank draft is passed on as an empty string.
                            onSave(draft.trim())
                            editing = false
                        } else {
                            // Editing starts from the current code, or from empty text when there
                            // is none.
                            draft = code.orEmpty()
                            editing = true
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = if (editing) Icons.Rounded.Check else Icons.Rounded.Edit,
                    contentDescription = if (editing) "Save code" else "Edit code",
                    modifier = Modifier.size(t.icon.sm),
                    tint = if (editing) t.color.saffronText else t.color.muted,
                )
            }
        }
    }
}

/** The facts section of the customer card, shown as one LazyList item. */
@Composable
internal fun CustomerFactsItem(
    t: SanchoTokens,
    dossier: MutableState<CustomerCardDto?>,
    loading: MutableState<Boolean>,
) {
    // Dead facts without text are dropped; the header counts only facts that are not dead.
    val facts = dossier.value?.facts.orEmpty().filterNot { it.dead && it.text.isBlank() }
    Column(verticalArrangement = Arrangement.spacedBy(t.space.md)) {
        // Example: one live fact, one dead fact with text and one dead blank fact list two rows
        // and count 1; a count of zero is passed as null.
        SectionLabel(
            "What Rocoto knows",
            count = facts.count { !it.dead }.takeIf { it > 0 },
        )
        // While loading the empty list shows "Loading…"; after loading it means nothing was
        // learned or the fetch failed.
        if (facts.isEmpty()) {
            EmptyLine(
                if (loading.value) "Loading…"
                else "Nothing learned yet — facts build up as this customer orders.",
            )
        } else {
            facts.forEach { fact -> FactRow(fact) }
        }
    }
}

/** The customer's open tabs (reminders and timers Rocoto keeps for them), as one LazyList item. */
@Composable
private fun ActionsItem(
    t: SanchoTokens,
    dossier: MutableState<CustomerCardDto?>,
    loading: MutableState<Boolean>,
) {
    // Tabs are listed in the dossier's order, and the list is empty when the dossier is null.
    val tabs = dossier.value?.tabs.orEmpty()
    Column(verticalArrangement = Arrangement.spacedBy(t.space.md)) {
        // The header counts every tab, and a count of zero is passed as null.
        SectionLabel("Open tabs", count = tabs.size.takeIf { it > 0 })
        // The empty message depends on the loading flag, as in the facts section.
        if (tabs.isEmpty()) EmptyLine(if (loading.value) "Loading…" else "Nothing open for this customer.")
        else tabs.forEach { TabRow(it) }
    }
}
