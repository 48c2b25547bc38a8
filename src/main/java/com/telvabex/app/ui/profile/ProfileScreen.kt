/*
 * Renders the customer profile page in Jetpack Compose: a fixed top bar with back and
 * chat-settings buttons sits above a lazily built list of sections. ProfileScreen owns all state.
 * A LaunchedEffect keyed on the phone number fetches the profile, the orders and the voice
 * auto-reply flag from the repository and writes them into remembered state, and the list
 * recomposes from that state. The voice toggle writes back through the same repository in a
 * coroutine, and a busy flag allows only one request at a time. Private helpers turn an OrderDto
 * into date, summary and status text, and small shared composables (rows, dividers, card groups,
 * chips) build each section from the theme tokens.
 */
package com.telvabex.app.ui.profile

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.Message
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.RecordVoiceOver
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.CallLocationDto
import com.telvabex.app.data.CustomerProfileDto
import com.telvabex.app.data.OrderDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.components.ProfileLocationCard
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.formatPhone
import com.telvabex.app.util.initials
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.launch

/** Profile hero avatar size (136dp). */
private val HeroAvatarSize = 136.dp

/**
 * Customer profile: header, saved location, upcoming and past orders,
 * voice auto-reply settings and the chat settings entry.
 *
 * Profile, orders and customer settings are loaded independently; a failed
 * load leaves its section at the default. The location section is rendered
 * only when a lat/lng pair is present.
 */
@Composable
fun ProfileScreen(
    name: String,
    phone: String,
    onBack: () -> Unit,
    onOpenOrders: () -> Unit = {},
    onOpenChatSettings: () -> Unit = {},
) {
    BackHandler(onBack = onBack)
    // Read once here and passed down to LocationCard, which needs a plain Context and cannot read
    // the composition local itself.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps the same repository reference across recompositions, so getInstance runs only
    // when this composable first enters the composition.
    val repo = remember { SanchoRepository.getInstance() }

    var profile by remember { mutableStateOf<CustomerProfileDto?>(null) }
    var upcoming by remember { mutableStateOf<List<OrderDto>>(emptyList()) }
    var past by remember { mutableStateOf<List<OrderDto>>(emptyList()) }
    // elEnabled drives the switch. elConfigured starts true and is changed only by a setVoice
    // response, never by the initial load, so the switch stays usable until the server reports
    // otherwise.
    var elEnabled by remember { mutableStateOf(false) }
    var elConfigured by remember { mutableStateOf(true) }
    var elBusy by remember { mutableStateOf(false) }

    // Keyed on phone, so a new number cancels the running load and starts again. The three calls
    // run one after another, and a slow profile call delays the orders and the flag.
    LaunchedEffect(phone) {
        // A failure writes null here, which also removes the location section because loc is
        // derived from profile.
        profile = runCatching { repo.customerProfile(phone) }.getOrNull()
        // On failure, upcoming and past keep whatever values they already held.
        runCatching { repo.customerOrders(phone) }.getOrNull()?.let {
            upcoming = it.upcoming
            past = it.past
        }
        // Only the auto-reply flag is taken from this response.
        runCatching { repo.customer(phone) }.getOrNull()?.let {
            elEnabled = it.elevenlabs_autoreply_enabled
        }
    }

    val t = tokens()
    val loc = profile?.location
    Column(Modifier.fillMaxSize().background(t.color.bg)) {
        // The bar height is the large button size plus a small space, which leaves room around the
        // two IconCircle buttons.
        Row(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(t.button.lg + t.space.sm)
                .padding(horizontal = t.space.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconCircle(Icons.AutoMirrored.Filled.ArrowBack, "Back", onClick = onBack)
            Spacer(Modifier.weight(1f))
            IconCircle(Icons.Outlined.Settings, "Chat settings", onClick = onOpenChatSettings)
        }

        LazyColumn(Modifier.fillMaxSize()) {
            // ProfileHeaderItem is an object with an invoke operator, so it is constructed and
            // then called with the item scope as its argument. A new instance is made each time
            // this item composes.
            item { ProfileHeaderItem(t, name, phone, onBack)(this) }

            // Both coordinates must be present. For example, lat set with lng null skips the whole
            // section, gap included. The null check on loc.lat lets loc smart-cast to non-null for
            // loc.lng.
            if (loc?.lat != null && loc.lng != null) {
                sectionGap()
                item { SectionHeader("Location") }
                item { LocationCard(t, loc, ctx, name) }
            }

            // The upcoming section disappears entirely when the list is empty. Past orders below
            // are always shown, even with no orders, as just the "All orders" row with a count of
            // 0.
            if (upcoming.isNotEmpty()) {
                sectionGap()
                item { SectionHeader("Upcoming orders") }
                item { UpcomingOrders(upcoming, t) }
            }

            sectionGap()
            item { SectionHeader("Past orders") }
            item { PastOrders(t, past, onOpenOrders) }

            sectionGap()
            item { SectionHeader("Settings") }
            // The guard drops taps while a request is in flight or when no voice is configured.
            // elBusy also disables the Switch until the coroutine clears it.
            item {
                VoiceSettings(
                    configured = elConfigured,
                    enabled = elEnabled,
                    busy = elBusy,
                    onToggle = { next: Boolean ->
                        if (elBusy || !elConfigured) return@VoiceSettings
                        elBusy = true
                        scope.launch {
                            // On success the server's values replace both flags, so the switch
                            // shows the server state rather than the requested one.
                            runCatching { repo.setVoice(phone, next) }
                                .onSuccess { resp ->
                                    elConfigured = resp.configured
                                    elEnabled = resp.elevenlabs_autoreply_enabled
                                }
                                .onFailure { elEnabled = !next }
                            // Runs after either outcome, so the switch is enabled again even when
                            // setVoice throws.
                            elBusy = false
                        }
                    },
                )
            }
            // The note follows elEnabled, so it appears as soon as a successful response turns
            // auto-reply on.
            if (elEnabled) {
                sectionGap()
                item { VoiceAutoReplyNote(phone) }
            }
            sectionGap()
            item { ChatSettingsRow(onClick = onOpenChatSettings) }

            item { ProfileFooter(t) }
        }
    }
}

/**
 * Each gap is a separate list item. tokens() is read inside the item lambda because it needs a
 * composable context, which this LazyListScope extension does not have.
 */
private fun LazyListScope.sectionGap() {
    item { Spacer(Modifier.height(tokens().space.xl)) }
}

// ---------------------------------------------------------------------------
// Orders / shared row primitives
// ---------------------------------------------------------------------------

@Composable
internal fun OrderRow(o: OrderDto) {
    val t = tokens()
    Row(
        Modifier
            .fillMaxWidth()
            .padding(
                start = t.space.xl,
                top = t.space.md,
                end = t.space.lg,
                bottom = t.space.md,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the text column take the leftover width, so the status chip keeps its
        // natural size and the summary ellipsizes instead.
        Column(Modifier.weight(1f)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(t.space.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    orderDateLabel(o),
                    color = t.color.fg,
                    style = SanchoType.body,
                )
                // The chip needs both the recurring flag and a non-blank label; a recurring order
                // with an empty label shows only the date.
                if (o.recurring && o.recurring_label.isNotBlank()) {
                    Chip(o.recurring_label, t.color.saffronText)
                }
            }
            Spacer(Modifier.height(t.space.xxs))
            Text(
                orderSummary(o),
                color = t.color.muted,
                style = SanchoType.bodySm,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.width(t.space.sm))
        // Text and colour both come from the raw status string, so any status not listed below
        // still gets a chip in the muted colour.
        Chip(statusLabel(o.status), statusColor(o.status, t))
    }
}

@Composable
private fun Chip(text: String, color: Color) {
    val t = tokens()
    // The background is the text colour at 12% alpha, so each chip's tint always matches its label
    // colour.
    Text(
        text,
        color = color,
        style = SanchoType.labelSm,
        modifier = Modifier
            .clip(RoundedCornerShape(t.radius.pill))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = t.space.sm, vertical = t.space.xxs),
    )
}

/**
 * Unknown statuses are shown with only the first character uppercased, for example "cancelled"
 * becomes "Cancelled". An empty status gives an empty chip.
 */
private fun statusLabel(s: String): String = when (s) {
    "sent" -> "Delivered"
    "failed" -> "Failed"
    "preparing" -> "Preparing"
    "approved" -> "Scheduled"
    "needs_review" -> "Review"
    else -> s.replaceFirstChar { it.uppercase() }
}

/**
 * "needs_review" has a label above but no case here, so it falls through to muted.
 */
private fun statusColor(s: String, t: SanchoTokens) =
    when (s) {
        "sent" -> t.color.green
        "failed" -> t.color.redText
        "preparing" -> t.color.saffronText
        "approved" -> t.color.saffronText
        else -> t.color.muted
    }

/**
 * Only the first line is described. For example, qty 2.0, unit "kg" and item "Rice" on an order
 * with three lines gives "2kg Rice +2 more". With no lines at all the result is a dash.
 */
private fun orderSummary(o: OrderDto): String {
    val first = o.lines.firstOrNull() ?: return "—"
    val qty = num(first.qty)
    val unit = first.unit
    // A blank item name falls back to raw_text.
    val name = first.item.ifBlank { first.raw_text }
    // The trim removes the space left when the name is empty, so qty 1.0 with no unit and no name
    // gives just "1".
    val base = "$qty$unit $name".trim()
    if (o.lines.size <= 1) return base
    return "$base +${o.lines.size - 1} more"
}

/**
 * Whole numbers drop the decimal part (2.0 gives "2"), and others are rounded to one place (0.25
 * gives "0.3"). format uses the device's default locale, so the decimal separator can differ.
 */
private fun num(v: Double): String =
    if (v == v.toLong().toDouble()) v.toLong().toString() else "%.1f".format(v)

private fun orderDateLabel(o: OrderDto): String {
    // A blank delivery_date is treated as missing. The first 10 characters of created_at are
    // expected to be the yyyy-MM-dd part of a timestamp.
    val iso = o.delivery_date?.takeIf { it.isNotBlank() } ?: o.created_at.take(10)
    return try {
        // LocalDate.parse accepts only ISO yyyy-MM-dd. A valid value becomes the day number and
        // the short English month name, such as "7 Mar".
        val d = LocalDate.parse(iso)
        "%d %s".format(d.dayOfMonth, d.month.getDisplayName(java.time.format.TextStyle.SHORT, Locale.ENGLISH))
    } catch (_: Throwable) {
        // Any parse failure shows the raw string, or "Order" when even that is blank.
        iso.ifBlank { "Order" }
    }
}

// ---------------------------------------------------------------------------
// Atoms
// ---------------------------------------------------------------------------

@Composable
internal fun CardGroup(content: @Composable () -> Unit) {
    val t = tokens()
    // A full-width surface-coloured column with no padding or shape; callers supply the dividers
    // between rows.
    Column(
        Modifier
            .fillMaxWidth()
            .background(t.color.surface),
    ) {
        content()
    }
}

@Composable
internal fun SectionHeader(text: String) {
    val t = tokens()
    Text(
        text,
        color = t.color.muted,
        style = SanchoType.labelSm,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = t.space.xl,
                end = t.space.lg,
                top = t.space.sm,
                bottom = t.space.xs,
            ),
    )
}

// Switch colours for the profile toggle rows.
@Composable
internal fun switchColors(t: SanchoTokens): SwitchColors = SwitchDefaults.colors(
    checkedThumbColor = t.color.elevated,
    checkedTrackColor = t.color.saffron,
    uncheckedThumbColor = t.color.elevated,
    uncheckedTrackColor = t.color.faint,
    uncheckedBorderColor = Color.Transparent,
)

/**
 * A square of the large button size clipped to a circle before the click modifier, so the drawn
 * content is round.
 */
@Composable
private fun IconCircle(icon: ImageVector, desc: String, onClick: () -> Unit) {
    val t = tokens()
    Box(
        Modifier
            .size(t.button.lg)
            .clip(CircleShape)
            .squishClick(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, desc, tint = t.color.fg, modifier = Modifier.size(t.icon.lg))
    }
}

@Composable
internal fun ActionTile(
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val t = tokens()
    // Modifier order matters: clipping before background and clickable keeps the fill and the
    // click indication inside the rounded corners, and padding after clickable keeps the whole
    // tile tappable.
    Column(
        modifier
            .clip(RoundedCornerShape(t.radius.base))
            .background(t.color.saffronDim)
            .clickable(onClick = onClick)
            .padding(vertical = t.space.md),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(t.space.xs),
    ) {
        Icon(
            icon, label,
            tint = t.color.saffronText,
            modifier = Modifier.size(t.icon.lg),
        )
        Text(
            label,
            color = t.color.saffronText,
            style = SanchoType.label,
        )
    }
}

@Composable
fun ProfileRow(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    trailingText: String? = null,
    showChevron: Boolean = false,
    onClick: () -> Unit = {},
    trailing: (@Composable () -> Unit)? = null,
) {
    val t = tokens()
    // The whole row is clickable, including the padding, because clickable comes before padding.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(
                start = t.space.xl,
                end = t.space.lg,
                top = t.space.md + t.space.xxs,
                bottom = t.space.md + t.space.xxs,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null content description marks the icon as decorative, so accessibility services read
        // only the title text.
        Icon(
            icon, null,
            tint = t.color.muted,
            modifier = Modifier.size(t.icon.lg),
        )
        Spacer(Modifier.width(t.space.xl))
        Column(Modifier.weight(1f)) {
            Text(title, color = t.color.fg, style = SanchoType.body)
            if (subtitle != null) {
                Spacer(Modifier.height(t.space.xxs))
                Text(subtitle, color = t.color.muted, style = SanchoType.bodySm)
            }
        }
        if (trailingText != null) {
            Text(trailingText, color = t.color.muted, style = SanchoType.bodySm)
            Spacer(Modifier.width(t.space.xs))
        }
        when {
            // A trailing composable takes priority; showChevron is ignored when trailing is given.
            trailing != null -> trailing()
            showChevron -> Icon(
                Icons.Outlined.ChevronRight, null,
                tint = t.color.muted,
                modifier = Modifier.size(t.icon.md),
            )
        }
    }
}

@Composable
fun RowDivider(startInset: Dp = tokens().button.lg + tokens().space.lg) {
    val t = tokens()
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = startInset)
            .height(t.stroke.hairline)
            .background(t.color.border),
    )
}

private class ProfileHeaderItem(
    private val tokens: SanchoTokens,
    private val name: String,
    private val phone: String,
    private val onBack: () -> Unit,
) {
    /**
     * The item parameter is not read; the header's layout comes only from the constructor values.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(tokens.color.surface)
                .padding(top = tokens.space.sm, bottom = tokens.space.lg),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                Modifier
                    .padding(top = tokens.space.sm)
                    .size(HeroAvatarSize)
                    .clip(CircleShape)
                    .background(tokens.color.saffronDim),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = initials(name),
                    style = SanchoType.display,
                    color = tokens.color.saffronText,
                )
            }
            Spacer(Modifier.height(tokens.space.lg))
            Text(
                text = name,
                style = SanchoType.title,
                color = tokens.color.fg,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = tokens.space.xxl),
            )
            Spacer(Modifier.height(tokens.space.xs))
            Text(text = phone, style = SanchoType.body, color = tokens.color.muted)
            Spacer(Modifier.height(tokens.space.xl))

            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = tokens.space.xl),
                horizontalArrangement = Arrangement.spacedBy(tokens.space.md),
                verticalAlignment = Alignment.Top,
            ) {
                // Message calls onBack, the same callback as the back button, while Audio and
                // Search have empty handlers.
                ActionTile(Icons.AutoMirrored.Outlined.Message, "Message", Modifier.weight(1f), onBack)
                ActionTile(Icons.Filled.Call, "Audio", Modifier.weight(1f), onClick = {})
                ActionTile(Icons.Outlined.Search, "Search", Modifier.weight(1f), onClick = {})
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Sections
// ---------------------------------------------------------------------------

@Composable
private fun LocationCard(t: SanchoTokens, loc: CallLocationDto, ctx: Context, name: String) {
    // The horizontal padding here aligns the card with the section headers; the BoxScope,
    // location, context and name go to OpenMapAction.
    Box(Modifier.padding(horizontal = t.space.xl)) { ProfileLocationCard(loc, OpenMapAction(this, loc, ctx, name)) }
}

@Composable
private fun UpcomingOrders(upcoming: List<OrderDto>, t: SanchoTokens) {
    CardGroup {
        upcoming.forEachIndexed { i, o ->
            if (i > 0) RowDivider(t.space.xl)
            OrderRow(o)
        }
    }
}

/** The latest three past orders, then the way to all of them. */
@Composable
private fun PastOrders(t: SanchoTokens, past: List<OrderDto>, onOpenOrders: () -> Unit) {
    CardGroup {
        // take(3) keeps the first three orders in list order. Every shown row is followed by a
        // divider, so the last divider separates it from the "All orders" row.
        past.take(3).forEach { OrderRow(it); RowDivider(t.space.xl) }
        // The count is the full size of past, not just the three rows shown.
        ProfileRow(Icons.Outlined.History, "All orders", trailingText = past.size.toString(), showChevron = true, onClick = onOpenOrders)
    }
}

@Composable
private fun VoiceSettings(configured: Boolean, enabled: Boolean, busy: Boolean, onToggle: (Boolean) -> Unit) {
    val t = tokens()
    CardGroup {
        ProfileRow(
            Icons.Outlined.RecordVoiceOver,
            "Voice auto-reply",
            subtitle = if (configured) "Answer this customer's voice notes with a voice note" else "No voice is set up for this customer",
            onClick = { onToggle(!enabled) },
            trailing = { Switch(enabled, onToggle, enabled = configured && !busy, colors = switchColors(t)) },
        )
    }
}

@Composable
private fun VoiceAutoReplyNote(phone: String) {
    val t = tokens()
    // The phone number is passed through formatPhone before it is shown.
    Text(
        "Rocoto answers ${formatPhone(phone)} by voice, within the hours set in Customer DNA.",
        color = t.color.muted, style = SanchoType.bodySm,
        modifier = Modifier.padding(horizontal = t.space.xl),
    )
}

@Composable
private fun ChatSettingsRow(onClick: () -> Unit) {
    // Opens the same screen as the gear button in the top bar.
    CardGroup { ProfileRow(Icons.Outlined.Settings, "Chat settings", subtitle = "Media, mute, contact", showChevron = true, onClick = onClick) }
}

@Composable
private fun ProfileFooter(t: SanchoTokens) {
    // The footer is added straight after the chat settings row with no section gap; its own
    // padding on all sides provides the spacing.
    Text(
        "Built from this customer's chats and orders",
        color = t.color.faint, style = SanchoType.caption, textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(t.space.xl),
    )
}
