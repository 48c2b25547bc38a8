/*
 * Builds the settings screen in Jetpack Compose: a fixed top bar above a scrolling column of
 * labelled sections for company, billing, team, preferences, referral and a demo entry. Navigation
 * is left to the caller through the lambdas passed into SettingsScreen, and the screen itself only
 * opens the system share sheet. Apart from scroll position, only the billing card holds state: it
 * fetches billing figures from the repository once when it enters composition, then shows a
 * placeholder, the figures or an error line. Every composable reads spacing, colours and sizes
 * from tokens() and the SanchoType styles, and most cards are wrapped in SettingsCard so they
 * share one surface and border.
 */
package com.telvabex.app.ui.settings

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.Apartment
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Science
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.BillingDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.agents.feature.euro
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * Shared by the share-sheet message and the code box in ReferralCard, so the code people see and
 * the code they send always match.
 */
const val REFERRAL_CODE = "ROCOTO-FRIEND"

@Composable
fun SettingsScreen(
    onOpenTeam: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenFounder: () -> Unit,
    onBack: () -> Unit,
) {
    // Design tokens are read once per composition and reused for every size and colour below.
    val t = tokens()
    // The context is captured here, during composition, because the share lambda runs later from a
    // click handler, where LocalContext cannot be read.
    val ctx = LocalContext.current
    // The bar sits outside the scrolling column, so it stays fixed while the sections scroll
    // beneath it.
    Column(Modifier.fillMaxSize().background(t.color.bg)) {
        SettingsBar("Settings", onBack)
        // verticalScroll comes before padding, so the padding belongs to the scrolled content and
        // scrolls with it instead of framing the viewport.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(t.space.lg),
            verticalArrangement = Arrangement.spacedBy(t.space.md),
        ) {
            // SectionLabel adds its own top padding on top of the md gap from spacedBy, which
            // gives each section heading a little more room above than the cards have between
            // them.
            SectionLabel("COMPANY")
            CompanyHeaderCard()

            SectionLabel("BILLING")
            BillingCard()

            SectionLabel("TEAM")
            TeamMemberCard(onOpen = onOpenTeam)

            SectionLabel("PREFERENCES")
            SettingRow(Icons.Rounded.Notifications, "Notifications", "New orders, dispatch results, mentions.", onOpenNotifications)
            // This row is built with a no-op click handler.
            SettingRow(Icons.AutoMirrored.Rounded.Logout, "Sign out", "End this session on this device.", {})

            // Referral — its own card.
            ReferralCard(onShare = {
                share(
                    ctx,
                    "I use Rocoto for my orders. Use my code $REFERRAL_CODE and we each get a " +
                        "free month: https://referrals.example/r/$REFERRAL_CODE",
                )
            })

            // This spacer sits between two md gaps from spacedBy, so the demo row ends up about sm
            // + 2×md below the referral card.
            Spacer(Modifier.height(t.space.sm))
            SettingRow(Icons.Rounded.Science, "Founder · demo", "Seed data, reset and demo controls.", onOpenFounder)
            // Trailing room after the last row, so it can scroll clear of the bottom edge.
            Spacer(Modifier.height(t.space.xl))
        }
    }
}

/**
 * Sends plain text through ACTION_SEND wrapped in a chooser, so the user always picks the target
 * app. The chooser is given a null title, so it shows no caption of its own.
 */
private fun share(ctx: Context, text: String) {
    val i = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) }
    // Any exception from startActivity is caught and dropped, so a failed launch leaves the screen
    // as it was instead of crashing it.
    runCatching { ctx.startActivity(Intent.createChooser(i, null)) }
}

// ── Top bar ──────────────────────────────────────────────────────────────────

// Back button on the left, screen title beside it.
@Composable
fun SettingsBar(title: String, onBack: () -> Unit) {
    val t = tokens()
    // The Surface colour is drawn behind the status bar as well, because the status-bar inset is
    // applied inside it, on the Row.
    Surface(color = t.color.bg, shadowElevation = t.elevation.hairline) {
        // Modifier order matters here: statusBarsPadding comes before height(56.dp), so the bar is
        // the inset plus 56dp tall, and the 56dp row sits below the status bar instead of being
        // squeezed into it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(56.dp)
                .padding(horizontal = t.space.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The clip comes before squishClick, so the press feedback stays inside the circle.
            // The t.button.lg box gives a larger touch target than the icon itself.
            Box(
                modifier = Modifier
                    .size(t.button.lg)
                    .clip(CircleShape)
                    .squishClick(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = "Back",
                    modifier = Modifier.size(t.icon.lg),
                    tint = t.color.fg,
                )
            }
            Spacer(Modifier.width(t.space.xs))
            Text(title, color = t.color.fg, style = SanchoType.title)
        }
    }
}

// Header card of the settings screen: company placeholder, divider and current plan.
@Composable
private fun CompanyHeaderCard() {
    val tokens = tokens()
    // The outer column aligns children to the start. The nested column centres only the icon tile
    // and the two text lines, so the divider and the plan row below still span the full width.
    SettingsCard {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(tokens.space.lg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier
                        .size(tokens.button.lg)
                        .clip(RoundedCornerShape(tokens.radius.card))
                        .background(tokens.color.saffron),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Apartment,
                        contentDescription = null,
                        modifier = Modifier.size(tokens.icon.lg),
                        tint = tokens.color.onSaffron,
                    )
                }
                Spacer(modifier = Modifier.height(tokens.space.sm))
                Text(
                    text = "Your company",
                    color = tokens.color.fg,
                    textAlign = TextAlign.Center,
                    style = SanchoType.title,
                )
                Spacer(modifier = Modifier.height(tokens.space.xxs))
                Text(
                    text = "Set your business details during onboarding.",
                    color = tokens.color.muted,
                    textAlign = TextAlign.Center,
                    style = SanchoType.bodySm,
                )
            }

            Spacer(modifier = Modifier.height(tokens.space.md))
            // A full-width box one hairline stroke tall, filled with the border colour, used as a
            // divider.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(tokens.stroke.hairline)
                    .background(tokens.color.border),
            )
            Spacer(modifier = Modifier.height(tokens.space.md))

            // The weighted column takes all spare width, which pushes the pricing caption to the
            // trailing edge even though this Row has no width modifier of its own.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "Plan",
                        color = tokens.color.muted,
                        style = SanchoType.caption,
                    )
                    Text(
                        text = "Rocoto",
                        color = tokens.color.fg,
                        style = SanchoType.heading,
                    )
                }
                Text(
                    text = "Setup + 0.3% of orders",
                    color = tokens.color.muted,
                    style = SanchoType.caption,
                )
            }
        }
    }
}

// Excerpt: this file shows part of the SettingsScreen.kt top-level declarations.
// This part holds the BillingCard composable, which loads billing data and lays out
// its credit, period and charge figures. It uses these members declared elsewhere:
// @Composable private fun BillingStat(label: String, value: String, modifier: Modifier)
// private fun euroCents(c: Long): String
// @Composable fun SettingsCard(content: @Composable () -> Unit)

/**
 * Shows the seller's platform credit, current-period sales and commission,
 * and the next monthly charge.
 */
@Composable
private fun BillingCard(repo: SanchoRepository = SanchoRepository.getInstance()) {
    // The card moves through three states: billing null and failed false (loading), billing set
    // (loaded), or failed true (error).
    val t = tokens()
    // Both values are held in remember, so they survive recomposition but start fresh whenever the
    // card leaves composition and comes back, and that triggers another fetch.
    val billing = remember { mutableStateOf<BillingDto?>(null) }
    val failed = remember { mutableStateOf(false) }
    // Keyed on Unit, so the fetch runs once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // A thrown error sets failed and leaves billing null. Writing billing.value then
        // recomposes the card with the figures.
        billing.value = runCatching { repo.billing() }
            .onFailure { failed.value = true }
            .getOrNull()
    }
    SettingsCard {
        Column(Modifier.fillMaxWidth().padding(t.space.lg), verticalArrangement = Arrangement.spacedBy(t.space.md)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Credit", style = SanchoType.caption, color = t.color.muted)
                    // Fallback chain: loaded shows euros; otherwise a dash after a failure, or an
                    // ellipsis while the request is still pending.
                    Text(
                        billing.value?.let { euroCents(it.credit_cents) } ?: if (failed.value) "—" else "…",
                        style = SanchoType.dataLg, color = t.color.fg,
                    )
                }
                // The period label appears only once data has arrived and the period string is not
                // blank.
                billing.value?.period?.takeIf { it.isNotBlank() }?.let {
                    Text(it, style = SanchoType.captionTabular, color = t.color.faint)
                }
            }
            // Copied to a local val so the null check smart-casts, and the three stats and the
            // caption read one snapshot of the state.
            val b = billing.value
            if (b != null) {
                // Each stat has weight 1f, so the three split the row width equally after the two
                // sm gaps.
                Row(horizontalArrangement = Arrangement.spacedBy(t.space.sm), verticalAlignment = Alignment.Top) {
                    BillingStat("This month", euroCents(b.period_gmv_cents), modifier = Modifier.weight(1f))
                    BillingStat("Commission", euroCents(b.period_commission_cents), modifier = Modifier.weight(1f))
                    BillingStat("Next charge", euroCents(b.next_charge_cents), modifier = Modifier.weight(1f))
                }
                // The wording is picked from next_charge_cents alone: exactly 0L gives the
                // "covered by credit" line, and any other value, including a negative one, gives
                // the card-charge line.
                Text(
                    if (b.next_charge_cents == 0L) "Covered by your credit — nothing to pay this month."
                    else "Charged to your card when the month closes.",
                    style = SanchoType.caption, color = t.color.muted,
                )
            } else if (failed.value) {
                // Shown only when the fetch failed. While loading, the card shows the ellipsis and
                // nothing else.
                Text("Couldn't load billing right now.", style = SanchoType.caption, color = t.color.faint)
            }
        }
    }
}

@Composable
private fun BillingStat(label: String, value: String, modifier: Modifier = Modifier) {
    val t = tokens()
    val smLocal = t.space.sm
    val mdLocal = t.space.md
    val base = t.radius.base
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(base))
            .background(t.color.surface2)
            .padding(horizontal = smLocal, vertical = mdLocal),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, color = t.color.fg, style = SanchoType.data)
        Text(
            label,
            color = t.color.muted,
            style = SanchoType.caption,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Divides by 100.0 rather than 100, so the result is a Double and keeps the cents. For example,
 * 12345 becomes 123.45 before euro formats it. The true argument is passed to euro unchanged.
 */
private fun euroCents(c: Long): String = euro(c / 100.0, true)

// Team member row in the settings list; tapping it opens the member details.
@Composable private fun TeamMemberCard(onOpen: () -> Unit) {
    val t = tokens()
    SettingsCard {
        // The clip comes before squishClick and padding comes after it, so the rounded press area
        // covers the whole padded card rather than just its content.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.card))
                .squishClick(onClick = onOpen)
                .padding(t.space.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(t.color.saffronDim),
                contentAlignment = Alignment.Center,
            ) { Text("M", style = SanchoType.heading, color = t.color.saffronText) }
            Spacer(Modifier.width(t.space.md))
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text("Morgan", style = SanchoType.heading, color = t.color.fg)
                Text("Owner", style = SanchoType.caption, color = t.color.muted)
            }
            Box(
                Modifier
                    .clip(RoundedCornerShape(t.radius.pill))
                    .background(t.color.saffronDim)
                    .padding(horizontal = t.space.md, vertical = t.space.xxs),
                contentAlignment = Alignment.TopStart,
            ) {
                Text("You", style = SanchoType.labelSm, color = t.color.saffronText)
            }
            Spacer(Modifier.width(t.space.sm))
            // The trailing chevron marks the row as leading somewhere; the tap itself is handled
            // by squishClick on the Row.
            Icon(Icons.Rounded.ChevronRight, null, Modifier.size(t.icon.md), t.color.faint)
        }
    }
}

/**
 * Built on its own Surface rather than SettingsCard, so it can use the dimmed saffron fill and a
 * saffron border in place of the neutral surface and border colours.
 */
@Composable private fun ReferralCard(onShare: () -> Unit) {
    val t = tokens()
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(t.radius.card),
        color = t.color.saffronDim,
        shadowElevation = t.elevation.card,
        border = BorderStroke(t.stroke.hairline, t.color.saffron),
    ) {
        Column(
            modifier = Modifier.padding(t.space.lg),
            verticalArrangement = Arrangement.spacedBy(t.space.sm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            IconTile(Icons.Rounded.CardGiftcard)
            Text("Refer & earn", style = SanchoType.heading, color = t.color.fg)
            Text(
                "A free month for you and them — for every producer you bring on.",
                style = SanchoType.bodySm, color = t.color.muted,
                textAlign = TextAlign.Center,
            )
            // The code box is drawn from REFERRAL_CODE, the same constant used in the shared
            // message.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(t.radius.sm))
                    .background(t.color.surface)
                    .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.sm))
                    .padding(vertical = t.space.md),
                contentAlignment = Alignment.Center,
            ) { Text(REFERRAL_CODE, style = SanchoType.dataLg, color = t.color.fg) }
            PrimaryAction("Share your link", onShare)
        }
    }
}

@Composable
private fun PrimaryAction(label: String, onClick: () -> Unit) {
    val t = tokens()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.pill))
            .background(t.color.fg)
            .squishClick(onClick = onClick)
            .padding(vertical = t.space.sm),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            style = SanchoType.label,
            color = t.color.bg,
        )
    }
}

// ── Reusable settings primitives ─────────────────────────────────────────────
// Soft surface card with a hairline ring.
@Composable
fun SettingsCard(
    content: @Composable () -> Unit,
) {
    val t = tokens()
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(t.radius.card),
        color = t.color.surface,
        shadowElevation = t.elevation.card,
        border = BorderStroke(t.stroke.hairline, t.color.border),
    ) { Column { content() } }
}

@Composable
private fun IconTile(icon: ImageVector) {
    val t = tokens()
    Box(
        modifier = Modifier
            .size(t.button.md)
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.saffron),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(t.icon.md), tint = t.color.onSaffron)
    }
}

@Composable
fun SectionLabel(text: String) {
    val t = tokens()
    Text(
        text,
        style = SanchoType.labelSm,
        color = t.color.faint,
        modifier = Modifier.padding(start = t.space.xs, top = t.space.sm),
    )
}

// Toggle row: an icon, a title with a subtitle and a switch inside a card.
@Composable
fun SettingToggleRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val t = tokens()
    SettingsCard {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(t.space.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(t.button.md)
                    .clip(RoundedCornerShape(t.radius.card))
                    .background(t.color.saffronDim),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    icon,
                    contentDescription = null,
                    modifier = Modifier.size(t.icon.md),
                    tint = t.color.saffronText,
                )
            }
            Spacer(Modifier.width(t.space.md))
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = t.color.fg, style = SanchoType.heading)
                Text(subtitle, color = t.color.muted, style = SanchoType.caption)
            }
            Spacer(Modifier.width(t.space.sm))
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = SwitchDefaults.colors(
                    checkedThumbColor   = t.color.surface,
                    checkedTrackColor   = t.color.saffronText,
                    uncheckedThumbColor = t.color.surface,
                    uncheckedTrackColor = t.color.border,
                ),
            )
        }
    }
}

// One tappable settings row inside a SettingsCard: an icon badge, a title,
// a subtitle and a trailing chevron.
@Composable
fun SettingRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
) {
    val t = tokens()
    SettingsCard {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.card))
                .squishClick { onClick() }
                .padding(t.space.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(t.button.md)
                    .clip(RoundedCornerShape(t.radius.card))
                    .background(t.color.saffronDim),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, null, modifier = Modifier.size(t.icon.md), tint = t.color.saffronText)
            }
            Spacer(Modifier.width(t.space.md))
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = SanchoType.heading, color = t.color.fg)
                Text(subtitle, style = SanchoType.caption, color = t.color.muted)
            }
            Icon(Icons.Rounded.ChevronRight, null, modifier = Modifier.size(t.icon.md), tint = t.color.faint)
        }
    }
}
