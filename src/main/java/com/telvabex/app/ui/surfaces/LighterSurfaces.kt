/*
 * Renders three scrolling list screens that share one frame: a full-screen LazyColumn on the theme
 * background, padded with theme spacing, holding a section label, an explanatory paragraph, one
 * card per entry from a mock data source and, on two of the screens, a trailing add tile. Each
 * composable reads colors, radii and spacing from tokens() when it composes and holds no state of
 * its own. Status and actions appear as small pills. GatedPill and AddTile share one behavior: a
 * squish click whose only effect is a haptic tick. No press anywhere here changes data or
 * navigates.
 */
package com.telvabex.app.ui.surfaces

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.telvabex.app.ui.components.kit.SectionLabel
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.OutlineFillRole
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.outlineFill
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.rememberOutlineFillStyle
import com.telvabex.app.ui.theme.tokens

/**
 * Lighter, list-style surfaces: Add Agent, Teammates and Off-App Access.
 */

// ---------------------------------------------------------------------------------------------------
// Add Agent
// ---------------------------------------------------------------------------------------------------

@Composable
fun AddAgentSurface() {
    // Theme tokens are read once at the top. s is shorthand for the spacing scale and is used only
    // for the list's content padding and item gap.
    val t = tokens()
    val s = t.space
    // The huge bottom padding leaves extra room below the last item. Items are separated by
    // spacedBy(md) rather than by padding on each item, so the cards themselves carry no outer
    // margin.
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(t.color.bg),
        contentPadding = PaddingValues(start = s.lg, top = s.md, end = s.lg, bottom = s.huge),
        verticalArrangement = Arrangement.spacedBy(s.md),
    ) {
        item {
            SectionLabel(text = "Agents")
        }
        item {
            Text(
                text = "Right now a conversation runs on one model. Choosing more than one will become like opening a table, when that arrives. " +
                    "For now there is a single organizer, and it is me.",
                style = SanchoType.bodySm,
                color = tokens().color.muted,
            )
        }
        // Each item is keyed by its index, so keys are unique within the list, and each index is
        // looked up in AgentMock.agents. An empty list leaves only the label, the paragraph and
        // the add tile.
        items(AgentMock.agents.size, key = { it }) { AgentRow(AgentMock.agents[it]) }
        // The add tile is always the last item. Like every AddTile, a press only ticks the
        // haptics.
        item { AddTile(label = "Create your own agent") }
    }
}

/**
 * One agent template: monogram, name and an "On" pill or a locked "Turn on" pill, then its role and
 * what it reads.
 */
@Composable
private fun AgentRow(template: AgentTemplate) {
    val t = tokens()
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(t.radius.card),
        color = t.color.surface,
        shadowElevation = t.elevation.hairline,
    ) {
        Column(
            modifier = Modifier.padding(t.space.lg),
            verticalArrangement = Arrangement.spacedBy(t.space.sm),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The monogram is name.take(1), the first character. An empty name leaves the
                // square blank instead of throwing. For example, a name starting with "P" shows
                // "P".
                Box(
                    modifier = Modifier
                        .size(t.button.md)
                        .clip(RoundedCornerShape(t.radius.base))
                        .background(t.color.surface2),
                    contentAlignment = Alignment.Center,
                ) { Text(text = template.name.take(1), style = SanchoType.heading, color = t.color.fg) }
                Spacer(Modifier.width(t.space.md))
                // weight(1f) gives the name all width left after the monogram, the spacer and the
                // pill, which pushes the pill to the trailing edge. The name has no maxLines, so a
                // long name wraps instead of being cut.
                Text(text = template.name, modifier = Modifier.weight(1f), style = SanchoType.heading, color = t.color.fg)
                // Only template.enabled chooses the pill. true shows a selected, non-clickable
                // OnPill. false shows the locked GatedPill, whose press does not change enabled.
                if (template.enabled) {
                    OnPill(selected = true, label = "On")
                } else {
                    GatedPill(label = "Turn on")
                }
            }
            Text(text = template.role, style = SanchoType.bodySm, color = t.color.muted)
            // The READS caption and its value share one row, so a long value wraps within the
            // width left after the caption.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = "READS", style = SanchoType.labelSm, color = t.color.faint)
                Spacer(Modifier.width(t.space.sm))
                Text(text = template.reads, style = SanchoType.dataSm, color = t.color.muted)
            }
        }
    }
}

// ---------------------------------------------------------------------------------------------------
// Teammates
// ---------------------------------------------------------------------------------------------------

/** Avatar/initials diameter. */
private val TEAMMATE_AVATAR = 40.dp

/**
 * Uses the same list frame as AddAgentSurface, with teammate seats and an invite tile in place of
 * agents.
 */
@Composable
fun TeammatesSurface() {
    val t = tokens()
    val s = t.space
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(t.color.bg),
        contentPadding = PaddingValues(start = s.lg, top = s.md, end = s.lg, bottom = s.huge),
        verticalArrangement = Arrangement.spacedBy(s.md),
    ) {
        item { SectionLabel(text = "Teammates") }
        item {
            Text(
                text = "Who you share Sancho with. The owner holds the ledger and decides who is " +
                    "a member; everyone else only sees what the boundary lets them see.",
                style = SanchoType.bodySm,
                color = tokens().color.muted,
            )
        }
        // One TeammateRow per entry in TeammateMock.seats, keyed by index as on the agent screen.
        items(TeammateMock.seats.size, key = { it }) { TeammateRow(TeammateMock.seats[it]) }
        // The icon argument equals AddTile's default, so the invite tile shows the same plus badge
        // as the agent tile.
        item { AddTile(label = "Invite a teammate", icon = Icons.Rounded.Add) }
    }
}

/**
 * A teammate seat: initials avatar, name + optional "Invited" saffron pill on line 1, the handle
 * (ellipsized) on line 2, then the role's one-line meaning, and the role itself as an outlined chip at
 * the end.
 */
@Composable
private fun TeammateRow(teammate: Teammate) {
    val t = tokens()
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(t.radius.card),
        color = t.color.surface,
        shadowElevation = t.elevation.hairline,
    ) {
        // Only the middle text column is weighted. The avatar keeps its fixed diameter and the
        // role chip keeps its natural width, so long names and handles are ellipsized rather than
        // pushing the chip off the card.
        Row(modifier = Modifier.padding(t.space.lg), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(TEAMMATE_AVATAR).clip(CircleShape).background(t.color.surface2),
                contentAlignment = Alignment.Center,
            ) { Text(text = teammate.initials, style = SanchoType.label, color = t.color.fg) }
            Spacer(Modifier.width(t.space.md))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(t.space.xxs),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = teammate.name,
                        style = SanchoType.heading,
                        color = t.color.fg,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Only the Invited state adds the saffron pill. Every other state shows the
                    // name alone.
                    if (teammate.state == TeammateState.Invited) {
                        Spacer(Modifier.width(t.space.sm))
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(t.radius.pill))
                                .background(t.color.saffronDim)
                                .padding(horizontal = t.space.sm, vertical = t.space.xxs),
                        ) { Text(text = "Invited", style = SanchoType.labelSm, color = t.color.saffronText) }
                    }
                }
                // The handle is limited to one line and ends in an ellipsis when it is too wide
                // for the column.
                Text(
                    text = teammate.handle,
                    style = SanchoType.dataSm,
                    color = t.color.muted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The help line and the chip label are both looked up from teammate.role through
                // TeammateMock.
                Text(text = TeammateMock.roleHelp(teammate.role), style = SanchoType.caption, color = t.color.faint)
            }
            // This spacer keeps the chip apart from the text column even when the column is filled
            // to its edge.
            Spacer(Modifier.width(t.space.sm))
            RoleChip(label = TeammateMock.roleLabel(teammate.role))
        }
    }
}

/** The role as a quiet outlined chip — labelSm, SECONDARY outline accent. */
@Composable
private fun RoleChip(label: String) {
    val t = tokens()
    // The text color comes from the outline-fill style built with the same arguments (unselected,
    // Secondary) that the modifier below paints. Changing one of the two calls without the other
    // would let text and outline drift apart.
    val content = rememberOutlineFillStyle(selected = false, emphasis = OutlineFillRole.Secondary).content
    Box(
        modifier = Modifier
            .outlineFill(
                selected = false,
                shape = RoundedCornerShape(t.radius.pill),
                emphasis = OutlineFillRole.Secondary,
            )
            .padding(horizontal = t.space.sm, vertical = t.space.xxs),
    ) { Text(text = label, style = SanchoType.labelSm, color = content) }
}

// ---------------------------------------------------------------------------------------------------
// Off-App Access
// ---------------------------------------------------------------------------------------------------

@Composable
fun OffAppSurface() {
    val t = tokens()
    val s = t.space
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(t.color.bg),
        contentPadding = PaddingValues(start = s.lg, top = s.md, end = s.lg, bottom = s.huge),
        verticalArrangement = Arrangement.spacedBy(s.md),
    ) {
        // Uses the same frame as the other two screens, but the list ends after the channels, with
        // no add tile.
        item { SectionLabel(text = "Off-App Access") }
        item {
            Text(
                text = "Reach your ledger from the apps you already use. None of these connect in " +
                    "this build — how each one will work is below.",
                style = SanchoType.bodySm,
                color = tokens().color.muted,
            )
        }
        // One ChannelRow per entry in OffAppMock.channels, keyed by index.
        items(OffAppMock.channels.size, key = { it }) { ChannelRow(OffAppMock.channels[it]) }
    }
}

/**
 * A channel: name + detail on the left; on the right a green "Connected" pill, a locked "Connect" pill
 * for an available channel, or nothing for any other state.
 */
@Composable
private fun ChannelRow(channel: OffAppChannel) {
    val t = tokens()
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(t.radius.card),
        color = t.color.surface,
        shadowElevation = t.elevation.hairline,
    ) {
        Row(modifier = Modifier.padding(t.space.lg), verticalAlignment = Alignment.CenterVertically) {
            // The weighted name/detail column takes the spare width, so the status pill sits at
            // the trailing edge. Neither text has a line limit.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(t.space.xxs)) {
                Text(text = channel.name, style = SanchoType.heading, color = t.color.fg)
                Text(text = channel.detail, style = SanchoType.bodySm, color = t.color.muted)
            }
            // This spacer separates the text from the pill. It is still added when a state draws
            // no pill.
            Spacer(Modifier.width(t.space.md))
            // channel.state alone chooses the trailing element. Connected draws a static green
            // pill with no click. Available draws the locked Connect pill, whose press only ticks
            // the haptics.
            when (channel.state) {
                ChannelState.Connected ->
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(t.radius.pill))
                            .background(t.color.greenDim)
                            .padding(horizontal = t.space.sm, vertical = t.space.xxs),
                    ) { Text(text = "Connected", style = SanchoType.labelSm, color = t.color.greenText) }
                ChannelState.Available -> GatedPill(label = "Connect")
            }
        }
    }
}

// ---------------------------------------------------------------------------------------------------
// Shared affordances
// ---------------------------------------------------------------------------------------------------

/**
 * A non-interactive outline-fill pill showing [label] in the LABEL face, tinted by the outline-fill
 * style for [selected].
 */
@Composable
private fun OnPill(selected: Boolean, label: String) {
    val t = tokens()
    // The style is resolved with the same selected value passed to outlineFill below, so the label
    // color matches the fill. AgentRow calls this only with selected = true.
    val style = rememberOutlineFillStyle(selected = selected)
    // Padding comes after outlineFill in the modifier chain, so the outline-fill applies to the
    // whole padded pill and not just the text.
    Box(
        modifier = Modifier
            .outlineFill(selected = selected, shape = RoundedCornerShape(t.radius.pill))
            .padding(horizontal = t.space.md, vertical = t.space.xs),
    ) {
        Text(text = label, style = SanchoType.label, color = style.content)
    }
}

/**
 * A locked pill ("Turn on" / "Connect"): lock icon + label on a secondary outline. A press only ticks
 * the haptics.
 */
@Composable
private fun GatedPill(label: String) {
    val t = tokens()
    // The press lambda calls only h.tick(). The label and the caller's state stay as they were.
    val h = rememberHaptics()
    // base is built first so that squishClick is chained after the outline-fill and before the
    // padding. The click therefore wraps the whole padded pill, not only the icon and label.
    val base = Modifier.outlineFill(selected = false, shape = RoundedCornerShape(t.radius.pill), emphasis = OutlineFillRole.Secondary)
    Row(
        modifier = base.squishClick { h.tick() }
            .padding(horizontal = t.space.md, vertical = t.space.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null, so accessibility services treat the lock as decorative and
        // announce only the label text.
        Icon(
            imageVector = Icons.Rounded.Lock,
            contentDescription = null,
            modifier = Modifier.size(t.icon.sm),
            tint = t.color.faint,
        )
        Spacer(Modifier.width(t.space.xs))
        Text(text = label, style = SanchoType.label, color = t.color.fg)
    }
}

/**
 * A full-width locked "add" tile: round icon badge, label and a trailing lock, on a secondary outline.
 * A press only ticks the haptics.
 */
@Composable
private fun AddTile(label: String, icon: ImageVector = Icons.Rounded.Add) {
    val t = tokens()
    val h = rememberHaptics()
    // One shape value is used for the outline-fill. The fillMaxWidth before outlineFill makes the
    // outline span the full row width.
    val shape = RoundedCornerShape(t.radius.card)
    val base = Modifier
        .fillMaxWidth()
        .outlineFill(selected = false, shape = shape, emphasis = OutlineFillRole.Secondary)
    // As in GatedPill, squishClick comes before padding, so the pressable area covers the whole
    // tile including its lg padding.
    Row(
        modifier = base.squishClick { h.tick() }
            .padding(t.space.lg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The circular badge draws whatever icon is passed. Both callers end up with
        // Icons.Rounded.Add.
        Box(
            modifier = Modifier.size(t.button.md).clip(CircleShape).background(t.color.surface2),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(t.icon.md), tint = t.color.fg) }
        Spacer(Modifier.width(t.space.md))
        // weight(1f) lets the label fill the middle of the row, which pins the trailing lock to
        // the end edge.
        Text(text = label, style = SanchoType.heading, color = t.color.fg, modifier = Modifier.weight(1f))
        // The lock is decorative, as in GatedPill, because its contentDescription is null.
        Icon(
            imageVector = Icons.Rounded.Lock,
            contentDescription = null,
            modifier = Modifier.size(t.icon.sm),
            tint = t.color.faint,
        )
    }
}
