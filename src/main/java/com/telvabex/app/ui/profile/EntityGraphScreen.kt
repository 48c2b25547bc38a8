/*
 * Renders an entity explorer. EntityGraphScreen keeps a stack of entity ids in Compose state,
 * resolves the top id and its outgoing edges through MockData, and lays out a breadcrumb, a header
 * card, a tool trail and one row per edge in a LazyColumn. Tapping an edge row pushes its target
 * id, the back button pops one id, and tapping an earlier crumb truncates the stack to that crumb.
 * Each change recomposes the screen from the new top id. The kind label, origin marker, origin
 * text and trail are chosen from the entity's type alone by small when-functions.
 */
package com.telvabex.app.ui.profile

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.mock.Entity
import com.telvabex.app.data.mock.EntityType
import com.telvabex.app.data.mock.GraphEdge
import com.telvabex.app.data.mock.MockData
import com.telvabex.app.ui.components.kit.AiProvenanceMarker
import com.telvabex.app.ui.components.kit.AiProvenanceState
import com.telvabex.app.ui.components.kit.EntityChip
import com.telvabex.app.ui.components.kit.ToolStep
import com.telvabex.app.ui.components.kit.ToolTrail
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens

// Fixed width of the relation label column in an edge row.
private val RelationLabelWidth = 96.dp

/**
 * Graph explorer: a single entity with its type, origin and its relations to other entities,
 * each relation tappable to drill into the related entity. A breadcrumb records the path taken.
 */
@Composable
fun EntityGraphScreen(startEntityId: String, modifier: Modifier = Modifier) {
    val tokens = tokens()
    val haptics = rememberHaptics()

    // Navigation stack of entity ids; the last one is the current entity.
    val path = remember { mutableStateListOf(startEntityId) }
    // Reading the state list here makes every push, pop or truncation recompose the screen with
    // the new top id; none of the handlers can empty the stack, so last() always finds an element.
    val currentId = path.last()

    // Ids that MockData cannot resolve are ignored, so only resolvable ids are ever pushed, and
    // the haptic fires only when a push really happens.
    fun goTo(id: String) {
        if (MockData.entity(id) != null) {
            haptics.tap()
            path.add(id)
        }
    }

    fun back() {
        // The guard keeps the start entity on the stack: with a single id, back does nothing and
        // gives no haptic.
        if (path.size > 1) {
            haptics.tick()
            path.removeAt(path.lastIndex)
        }
    }

    // Both lookups run again on every recomposition for whatever id is on top, so the header and
    // edge list always match the stack.
    val current = MockData.entity(currentId)
    val edges = MockData.edgesFrom(currentId)

    // Because goTo checks ids before pushing, in practice only an unresolvable startEntityId
    // reaches this branch; the early return skips the whole list, breadcrumb and back button
    // included.
    if (current == null) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(tokens.color.bg),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "Entity not found",
                color = tokens.color.muted,
                style = SanchoType.body,
            )
        }
        return
    }

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(tokens.color.bg),
        contentPadding = PaddingValues(
            start = tokens.space.lg,
            end = tokens.space.lg,
            top = tokens.space.lg,
            bottom = tokens.space.huge,
        ),
        verticalArrangement = Arrangement.spacedBy(tokens.space.lg),
    ) {
        // Breadcrumb path — every ancestor a tappable EntityChip.
        item(key = "crumbs") {
            // Example: with path [A, B, C, D], tapping crumb index 1 removes D, then C, and leaves
            // [A, B] with B current; unlike back, this gives no haptic.
            Breadcrumb(path = path, onJump = { idx ->
                // Truncate back to the tapped crumb.
                while (path.size > idx + 1) path.removeAt(path.lastIndex)
            }, onBack = ::back)
        }

        // One key for every entity, so the header item stays and its AnimatedContent slides from
        // the previous entity to the new one.
        item(key = "current") {
            // After the early return above, current is smart-cast to non-null here.
            EntityHeader(entity = current)
        }

        item(key = "trail") {
            // Summary and steps are rebuilt from the entity's type on each recomposition, so every
            // entity of the same type shows the same trail.
            ToolTrail(summary = trailSummary(current), steps = trailSteps(current))
        }

        item(key = "edges-label") {
            Text(
                text = "How it relates",
                style = SanchoType.label,
                color = tokens.color.faint,
            )
        }

        if (edges.isEmpty()) {
            item(key = "edges-empty") {
                Text(
                    text = "No connections yet.",
                    color = tokens.color.faint,
                    style = SanchoType.bodySm,
                )
            }
        } else {
            // Each item key is built from the edge's two endpoint ids so that rows keep their
            // identity across recompositions.
            items(edges.size, key = { i -> "edge-${edges[i].fromId}-${edges[i].toId}" }) { i ->
                val e = edges[i]
                // The tap goes through goTo, which re-checks that the target id resolves before
                // pushing it.
                EdgeRow(edge = e, onTraverse = { goTo(e.toId) })
            }
        }
    }
}

/**
 * Crumbs report their position in the path rather than an id, so a path that revisits an entity,
 * such as A, B, A, still truncates to the exact crumb tapped.
 */
@Composable
private fun Breadcrumb(path: List<String>, onJump: (Int) -> Unit, onBack: () -> Unit) {
    val tokens = tokens()
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Back affordance — one-deep pop, shown once we've drilled in.
        if (path.size > 1) {
            Box(
                modifier = Modifier
                    .size(tokens.button.md)
                    .clip(RoundedCornerShape(tokens.radius.base))
                    .squishClick(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = "Back",
                    modifier = Modifier.size(tokens.icon.md),
                    tint = tokens.color.muted,
                )
            }
            Spacer(Modifier.width(tokens.space.sm))
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(tokens.space.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            path.forEachIndexed { idx, id ->
                val e = MockData.entity(id) ?: return@forEachIndexed
                // The last crumb is drawn selected and gets no onClick, so tapping the current
                // entity does nothing.
                val isCurrent = idx == path.lastIndex
                // Earlier crumbs jump back to their position and are followed by a separator.
                if (isCurrent) {
                    EntityChip(label = e.label, type = e.type, selected = true)
                } else {
                    EntityChip(
                        label = e.label,
                        type = e.type,
                        selected = false,
                        onClick = { onJump(idx) },
                    )
                    Text("›", color = tokens.color.faint, style = SanchoType.body)
                }
            }
        }
    }
}

/**
 * Only the chip and kind row sit inside AnimatedContent, keyed on entity.id; the origin row below
 * changes instantly. The new row enters from a quarter of its width to the right and the old one
 * leaves a quarter to the left, so for a 400-pixel row it slides in from 100 and out to -100 while
 * fading.
 */
@Composable
private fun EntityHeader(entity: Entity) {
    val tokens = tokens()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(tokens.radius.card))
            .background(tokens.color.surface)
            .border(tokens.stroke.hairline, tokens.color.border, RoundedCornerShape(tokens.radius.card))
            .padding(tokens.space.lg),
        verticalArrangement = Arrangement.spacedBy(tokens.space.md),
        horizontalAlignment = Alignment.Start,
    ) {
        // The header row slides and fades when the entity changes.
        AnimatedContent(
            targetState = entity.id,
            transitionSpec = {
                (slideInHorizontally(
                    animationSpec = tokens.motion.standardOf(),
                    initialOffsetX = { it / 4 },
                ) + fadeIn(tokens.motion.snappyOf()))
                    .togetherWith(
                        slideOutHorizontally(
                            animationSpec = tokens.motion.standardOf(),
                            targetOffsetX = { -it / 4 },
                        ) + fadeOut(tokens.motion.snappyOf()),
                    )
            },
            label = "entity.header",
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                EntityChip(label = entity.label, type = entity.type)
                // The weighted spacer takes all spare width, which pushes the kind label to the
                // right edge.
                Spacer(Modifier.weight(1f))
                Text(
                    text = entityKind(entity.type),
                    color = tokens.color.faint,
                    style = SanchoType.labelSm,
                )
            }
        }

        // Origin row — where this fact came from.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(tokens.stroke.hairline)
                .background(tokens.color.border),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The marker state comes from the type: Customer and Product give Human, and Order
            // gives AiApplied.
            AiProvenanceMarker(state = originState(entity.type))
            Spacer(Modifier.width(tokens.space.sm))
            Text(
                text = originRead(entity.type),
                modifier = Modifier.weight(1f),
                color = tokens.color.muted,
                style = SanchoType.caption,
            )
        }
    }
}

@Composable
private fun EdgeRow(edge: GraphEdge, onTraverse: () -> Unit) {
    val tokens = tokens()
    // If the target id does not resolve, nothing is drawn, so the edge takes up an empty list item
    // and cannot be tapped.
    val toEntity = MockData.entity(edge.toId) ?: return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(tokens.radius.card))
            .background(tokens.color.surface)
            .border(tokens.stroke.hairline, tokens.color.border, RoundedCornerShape(tokens.radius.card))
            .squishClick(onClick = onTraverse)
            .padding(horizontal = tokens.space.md, vertical = tokens.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed width lines up the target chips across all rows; relation text longer than this
        // wraps inside the column.
        Text(
            text = edge.relation,
            modifier = Modifier.width(RelationLabelWidth),
            color = tokens.color.muted,
            style = SanchoType.bodySm,
        )
        Spacer(Modifier.width(tokens.space.sm))
        // The weight gives the chip whatever width remains after the label and spacer, which keeps
        // the chevron at the far end of the row.
        EntityChip(
            label = toEntity.label,
            type = toEntity.type,
            modifier = Modifier.weight(1f),
        )
        Text("›", color = tokens.color.faint, style = SanchoType.body)
    }
}

/**
 * The when expressions below have no else branch, so adding an EntityType value stops them
 * compiling until each one handles it.
 */
private fun entityKind(type: EntityType): String = when (type) {
    EntityType.Customer -> "CUSTOMER"
    EntityType.Product -> "PRODUCT"
    EntityType.Order -> "ORDER"
}

private fun originState(type: EntityType): AiProvenanceState = when (type) {
    EntityType.Customer -> AiProvenanceState.Human
    EntityType.Product -> AiProvenanceState.Human
    EntityType.Order -> AiProvenanceState.AiApplied
}

private fun originRead(type: EntityType): String = when (type) {
    EntityType.Customer -> "Customer profile, created by you."
    EntityType.Product -> "From the Sage catalogue."
    EntityType.Order -> "Rocoto structured this order from a voice note."
}

/**
 * The tool trail beneath the entity, derived from the entity's type.
 */
private fun trailSummary(entity: Entity): String = when (entity.type) {
    EntityType.Customer -> "Read their orders · found their pattern"
    EntityType.Product -> "Matched the product against the Sage catalogue"
    EntityType.Order -> "Transcribed the note · extracted the lines · matched against Sage"
}

/**
 * Steps given without an icon rely on ToolStep's defaults; only the last Order step passes the two
 * extra positional arguments.
 */
private fun trailSteps(entity: Entity): List<ToolStep> = when (entity.type) {
    EntityType.Customer -> listOf(
        ToolStep("Gathered this customer's orders", Icons.Rounded.Search),
        ToolStep("Spotted their rhythm and their go-to product", Icons.Rounded.Sync),
        ToolStep("Logged each fact with its source"),
    )
    EntityType.Product -> listOf(
        ToolStep("Looked up the SKU in the Sage catalogue", Icons.Rounded.Search),
        ToolStep("Confirmed price and unit"),
    )
    EntityType.Order -> listOf(
        ToolStep("Transcribed the voice note", Icons.Rounded.Mic),
        ToolStep("Extracted the order lines"),
        ToolStep("Matched each product against Sage", Icons.Rounded.Search),
        ToolStep("Flagged anything unclear for your review", Icons.Rounded.Sync, false, true),
    )
}
