/*
 * Runs a scripted walk-through of one order: a timed resolve sequence steps through three phases,
 * then the order's lines appear one by one on a card, which can open an editable document whose
 * save sends the order through a SageGateway. OrderFlowScreen holds all state in Compose state
 * cells. A LaunchedEffect keyed on the order id and a replay counter drives the stage, step index
 * and revealed-line count, and ResolvingBlock, StepsList and SettledCard only read these. Document
 * edits replace the working order. commit launches commitOrder with the raw cells; commitOrder
 * clears the committing flag, records an outcome and closes the document, so the scrim and
 * SageConfirmation follow from those cells.
 */
package com.telvabex.app.ui.order

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Replay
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
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.mock.Confidence
import com.telvabex.app.data.mock.IngestItem
import com.telvabex.app.data.mock.MockData
import com.telvabex.app.data.mock.Order
import com.telvabex.app.data.mock.OrderLine
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.data.mock.SageGateway
import com.telvabex.app.data.mock.SageResult
import com.telvabex.app.data.mock.Unit as QtyUnit
import com.telvabex.app.ui.components.kit.OrderCard
import com.telvabex.app.ui.components.kit.ResolvePhase
import com.telvabex.app.ui.components.kit.ResolveReveal
import com.telvabex.app.ui.components.kit.SectionLabel
import com.telvabex.app.ui.components.kit.VoiceChip
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoTheme
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens
import kotlin.collections.emptyList
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The order here sets both the phase shown by ResolveReveal and the rows drawn by StepsList, which
 * the LaunchedEffect walks by index; each step except the last holds for 900 ms and the last for
 * 700 ms.
 */
private val RESOLVE_STEPS = listOf(
    ResolveStep("Listening to the note", ResolvePhase.Waveform),
    ResolveStep("Pulling out the items", ResolvePhase.Words),
    ResolveStep("Matching against your products", ResolvePhase.Lines),
)

/**
 * Fallback order used when the requested order is not found in [MockData].
 */
private val FALLBACK_ORDER = Order(
    id = "ord-1001",
    customerId = "cust-gil",
    customerName = "Gil Butchers",
    status = OrderStatus.NeedsReview,
    lines = listOf(
        OrderLine(
            productId = "CHOR-IB-250", productName = "Iberian chorizo (string)",
            quantity = 12.0, unit = QtyUnit.Kg, pricePerUnit = 14.20,
        ),
        OrderLine(
            productId = "LOMO-IB-CAB", productName = "Grain-fed Iberian loin",
            quantity = 3.5, unit = QtyUnit.Kg, pricePerUnit = 32.00,
        ),
        OrderLine(
            productId = "SALCH-IB", productName = "Iberian salchichón",
            quantity = 250.0, unit = QtyUnit.Kg, pricePerUnit = 19.40,
            confidence = Confidence.Low,
            query = "250 g or 2.5 kg?",
        ),
    ),
    sourceId = "ing-vn-1",
    receivedAtMillis = 0L,
)

/**
 * Resolving → settled order flow. Sources the order from [MockData]; falls back to
 * [FALLBACK_ORDER] when the id is unknown.
 */
@Composable
fun OrderFlowScreen(
    gateway: SageGateway = MockData,
    orderId: String = "ord-1001",
) {
    val tokens = tokens()
    // The scope is tied to this composition, so leaving the screen cancels a running commitOrder
    // before it clears the committing flag or sets an outcome.
    val scope = rememberCoroutineScope()
    val haptics = rememberHaptics()

    // Recomputed only when orderId changes, and a null from MockData.order selects FALLBACK_ORDER;
    // the seed is always read from MockData, while the gateway parameter only receives the commit.
    val seed = remember(orderId) { MockData.order(orderId) ?: FALLBACK_ORDER }
    // Keyed on the seed's source id; when MockData has no item for it, source is null, the voice
    // bubble is not drawn, and ResolvingBlock gets an empty transcript and no source URL.
    val source = remember(seed.sourceId) { MockData.item(seed.sourceId) }

    // The MutableState itself is kept so commitOrder can write the working order from its
    // coroutine; because it is keyed by orderId, a new id starts from the new seed and drops any
    // edits.
    val workingState = remember(orderId) { mutableStateOf(seed) }
    var working by workingState
    var stage by remember(orderId) { mutableStateOf(FlowStage.Resolving) }
    var stepIndex by remember(orderId) { mutableStateOf(0) }
    var revealedLines by remember(orderId) { mutableStateOf(0) }
    // Unlike the stage, step and reveal cells, the document, committing, outcome and forceFail
    // cells are not keyed by orderId, so their values carry over when orderId changes.
    val documentOpenState = remember { mutableStateOf(false) }
    var documentOpen by documentOpenState
    val committingState = remember { mutableStateOf(false) }
    var committing by committingState
    val outcomeState = remember { mutableStateOf<SageOutcome?>(null) }
    var outcome by outcomeState
    val forceFailState = remember { mutableStateOf(false) }
    var forceFail by forceFailState
    // Bumped by the Replay pill; because it is a LaunchedEffect key, each change cancels the
    // running sequence and starts a new one.
    var runKey by remember(orderId) { mutableStateOf(0) }

    // Commits the working order to Sage, from the document's save or a retry.
    fun commit() {
        // Set before launching so the scrim shows on the next frame, before commitOrder has run;
        // commitOrder sets it back to false when a result arrives.
        committing = true
        scope.launch {
            commitOrder(gateway, forceFailState, workingState, committingState, outcomeState, documentOpenState)
        }
    }

    // Replays the resolve animation each time runKey or the order changes.
    LaunchedEffect(orderId, runKey) {
        // These resets are needed because a restart can cancel the previous run midway, leaving
        // the stage on Card or the counters part-way through.
        stage = FlowStage.Resolving
        stepIndex = 0
        revealedLines = 0
        // Each run starts from the seed, so replaying discards any edits made in the document and
        // clears a previous delivery note.
        working = seed.copy(status = OrderStatus.NeedsReview, deliveryNote = null)

        // With the lead-in and the three step delays (550 + 900 + 900 + 700 ms), the card appears
        // about 3.05 s after the run starts.
        delay(550)
        for (i in RESOLVE_STEPS.indices) {
            stepIndex = i
            haptics.tick()
            delay(if (i == RESOLVE_STEPS.lastIndex) 700L else 900L)
        }

        // Switching stage before any line is revealed means the card first composes with zero
        // lines and then grows.
        stage = FlowStage.Card
        // Counts the seed rather than working; the two match because working was just reset from
        // the seed. Three lines take 3 × 280 = 840 ms, and with no lines the range 1..0 is empty,
        // so revealedLines stays 0.
        val total = seed.lines.size
        for (i in 1..total) {
            revealedLines = i
            haptics.tick()
            delay(280)
        }
        // A separate tap haptic marks the end of the reveal and fires after the last 280 ms delay.
        haptics.tap()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.color.bg),
    ) {
        // Takes the remaining height and scrolls; OrderDocument, the scrim and SageConfirmation
        // are emitted after this column, outside its scroll.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(tokens.space.lg),
            verticalArrangement = Arrangement.spacedBy(tokens.space.md),
        ) {
            // Replay only increments runKey; all the resetting happens in the LaunchedEffect.
            FlowIntro(onReplay = { runKey++ })

            source?.let { item ->
                IncomingBubble {
                    Column(verticalArrangement = Arrangement.spacedBy(tokens.space.sm)) {
                        Text(
                            text = item.customerName,
                            color = tokens.color.saffronText,
                            style = SanchoType.label,
                        )
                        // The seconds are zero-padded to two digits after a fixed "0:", so a
                        // durationSec of 7 gives "0:07".
                        VoiceChip(
                            audioUrl = "mock://${item.id}",
                            durationLabel = "0:%02d".format(item.durationSec),
                            timestamp = "now",
                            amplitudes = item.amplitudes,
                        )
                    }
                }
            }

            // The incoming stage fades in and slides up from a quarter of its height over
            // durStandard, while the outgoing one only fades out over the shorter durMicro.
            AnimatedContent(
                targetState = stage,
                transitionSpec = {
                    (fadeIn(tween(tokens.motion.durStandard)) +
                        slideInVertically(tween(tokens.motion.durStandard)) { it / 4 })
                        .togetherWith(fadeOut(tween(tokens.motion.durMicro)))
                },
                label = "flowStage",
            ) { s ->
                when (s) {
                    // During the run stepIndex never goes past the last step, so that step shows
                    // as active, never done, until the stage turns to Card.
                    FlowStage.Resolving -> ResolvingBlock(
                        source = source,
                        lines = working.lines,
                        stepIndex = stepIndex,
                    )
                    FlowStage.Card -> {
                        // take throws on a negative count, hence coerceAtLeast. With three lines
                        // and revealedLines at 2, the card shows the first two lines.
                        val shown = working.copy(
                            lines = working.lines.take(revealedLines.coerceAtLeast(0)),
                        )
                        // revealComplete turns true once revealedLines reaches the working line
                        // count; approving only closes the document.
                        SettledCard(
                            order = shown,
                            fullLineCount = working.lines.size,
                            revealComplete = revealedLines >= working.lines.size,
                            onOpenDocument = { documentOpen = true },
                            onApprove = { documentOpen = false },
                        )
                    }
                }
            }
        }
    }

    // Edits go straight into working, and each change builds a new Order, so the card and the
    // document recompose from the same cell. idx must be a valid index, because set on the copied
    // list throws otherwise. Adding appends a line with an empty productId, "New item", quantity
    // 1.0 and unit Ud.
    if (documentOpen) {
        OrderDocument(
            order = working,
            onBack = { documentOpen = false },
            onClose = { documentOpen = false },
            onLineChange = { idx, line ->
                val nextLines = working.lines.toMutableList().also { it[idx] = line }
                working = working.copy(lines = nextLines)
            },
            onAddLine = { working = working.copy(lines = working.lines + OrderLine("", "New item", 1.0, QtyUnit.Ud)) },
            onSave = { commit() },
        )
    }

    // The fade-out starts when commitOrder clears committing, which is the same moment outcome
    // becomes non-null.
    AnimatedVisibility(
        visible = committing,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(tokens.color.scrimStrong),
            contentAlignment = Alignment.Center,
        ) {
            CommittingPulse()
        }
    }

    // Both actions clear the outcome first. Retry also clears forceFail, so the repeat goes to the
    // gateway; Done reopens the document that commitOrder closed.
    outcome?.let { result ->
        SageConfirmation(
            outcome = result,
            onRetry = {
                outcome = null
                // Commits the working order to Sage again, as the document's save does.
                forceFail = false
                commit()
            },
            onDone = {
                outcome = null
                forceFail = false
                documentOpen = true
            },
        )
    }
}

/**
 * Header with the flow's title and a Replay pill; only a tap on the pill, through squishClick,
 * calls onReplay.
 */
@Composable
private fun FlowIntro(onReplay: () -> Unit) {
    val t = tokens()
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(
                "One order, start to finish",
                style = SanchoType.heading,
                color = t.color.fg,
            )
            Text(
                "Voice note → card → document → send to Sage. Sample data.",
                style = SanchoType.bodySm,
                color = t.color.muted,
            )
        }
        Spacer(Modifier.width(t.space.sm))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .clip(RoundedCornerShape(t.radius.pill))
                .background(t.color.surface2)
                .squishClick { onReplay() }
                .padding(horizontal = t.space.md, vertical = t.space.xs),
        ) {
            Icon(
                Icons.Rounded.Replay,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = t.color.muted,
            )
            Spacer(Modifier.width(t.space.xs))
            Text("Replay", style = SanchoType.label, color = t.color.muted)
        }
    }
}

// Start-aligned bubble taking 92% of the row width; the spacer fills the rest.
@Composable
private fun IncomingBubble(content: @Composable () -> Unit) {
    val t = tokens()
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        Surface(
            shape = RoundedCornerShape(t.radius.card),
            color = t.color.surface,
            shadowElevation = t.elevation.hairline,
            modifier = Modifier.fillMaxWidth(0.92f),
        ) { Box(Modifier.padding(t.space.md)) { content() } }
        Spacer(Modifier.weight(1f))
    }
}

// Shows the resolving stage of an order: the reveal of the ingested note
// together with the list of steps.
@Composable
private fun ResolvingBlock(
    source: IngestItem?,
    lines: List<OrderLine>,
    stepIndex: Int,
) {
    val t = tokens()

    Column(verticalArrangement = Arrangement.spacedBy(t.space.md)) {
        ResolveReveal(
            phase = RESOLVE_STEPS[stepIndex.coerceIn(0, RESOLVE_STEPS.lastIndex)].phase,
            transcript = source?.text ?: "",
            lines = lines,
            sourceUrl = source?.let { "mock://${it.id}" },
            uncertainTokens = source?.uncertainTokens ?: emptyList(),
        )
        // StepsList gets the unclamped index, so an index past the end marks every step done and
        // none active.
        StepsList(activeIndex = stepIndex)
    }
}

// Steps shown while a note is being resolved: each step is drawn with a marker
// and a label, and the active step's marker pulses.
@Composable
private fun StepsList(activeIndex: Int) {
    val t = tokens()
    val infinite = rememberInfiniteTransition(label = "steps")
    // Alpha swings from 0.4 to 1 and back over 700 ms each way, and only the active marker reads
    // it.
    val pulse by infinite.animateFloat(
        initialValue = 0.4f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(700), RepeatMode.Reverse),
        label = "steps.pulse",
    )
    Column(verticalArrangement = Arrangement.spacedBy(t.space.sm)) {
        RESOLVE_STEPS.forEachIndexed { index, step ->
            val done = index < activeIndex
            val active = index == activeIndex
            AnimatedVisibility(
                visible = true,
                enter = expandVertically() +
                    fadeIn(),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Box(
                        modifier = Modifier
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(
                                when {
                                    done -> t.color.greenDim
                                    active -> t.color.saffronDim
                                    else -> t.color.surface2
                                },
                            )
                            .graphicsLayer { alpha = if (active) pulse else 1f },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (done) {
                            Icon(
                                Icons.Rounded.Check,
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = t.color.greenText,
                            )
                        }
                    }
                    Spacer(Modifier.width(t.space.sm))
                    Text(
                        step.label + if (active) "…" else "",
                        color = if (done) t.color.muted else if (active) t.color.fg else t.color.faint,
                        style = SanchoType.bodySm,
                    )
                }
            }
        }
    }
}

/**
 * Card for the Card stage. It receives the order trimmed to the revealed lines plus the full
 * count, and passes its actions to OrderCard only once revealComplete is true.
 */
@Composable
private fun SettledCard(
    order: Order,
    fullLineCount: Int,
    revealComplete: Boolean,
    onOpenDocument: () -> Unit,
    onApprove: () -> Unit,
) {
    val t = tokens()
    Column(verticalArrangement = Arrangement.spacedBy(t.space.sm)) {
        SectionLabel("Order detected")

        // Card actions stay disabled until the reveal has finished.
        OrderCard(
            order = order,
            onEdit = if (revealComplete) onOpenDocument else null,
            onApprove = if (revealComplete) onApprove else null,
            onEditLine = if (revealComplete) ({ _ -> onOpenDocument() }) else null,
        )

        // Affordance — fades in below, after reveal completes.
        AnimatedVisibility(
            visible = revealComplete,
            enter = fadeIn(tween(t.motion.durStandard)),
        ) {
            // The whole row is the tap target and opens the same document as the card's edit
            // actions.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(t.radius.base))
                    .border(
                        1.dp,
                        t.color.border,
                        RoundedCornerShape(t.radius.base),
                    )
                    .squishClick(onClick = {
                        onOpenDocument()
                    })
                    .padding(horizontal = t.space.md, vertical = t.space.md),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Uses fullLineCount, so the label shows the total while order.lines still holds
                // only the revealed lines.
                Text(
                    "View all $fullLineCount items",
                    style = SanchoType.label,
                    color = t.color.fg,
                    modifier = Modifier.weight(1f),
                )
                Icon(
                    Icons.AutoMirrored.Rounded.ArrowForward,
                    contentDescription = null,
                    tint = t.color.muted,
                    modifier = Modifier.size(18.dp),
                )
            }
        }
    }
}

// Small read and write helpers for the order flow screen's mutable state cells.

internal fun readWorking(working: MutableState<Order>): Order = working.value

/**
 * Each write helper assigns the cell's value, which recomposes any composable reading that cell;
 * each read helper returns the current value.
 */
internal fun writeWorking(working: MutableState<Order>, value: Order) { working.value = value }

private fun readStage(stage: MutableState<FlowStage>): FlowStage = stage.value

private fun writeStage(stage: MutableState<FlowStage>, value: FlowStage) { stage.value = value }

private fun writeStepIndex(stepIndex: MutableState<Int>, value: Int) { stepIndex.value = value }

private fun readStepIndex(stepIndex: MutableState<Int>): Int = stepIndex.value

// How many transcribed lines have been revealed.
private fun readRevealedLines(revealedLines: MutableState<Int>): Int = revealedLines.value

private fun writeRevealedLines(revealedLines: MutableState<Int>, value: Int) { revealedLines.value = value }

// Whether the handoff DocumentCard is open.
private fun readDocumentOpen(documentOpen: MutableState<Boolean>): Boolean = documentOpen.value

internal fun writeDocumentOpen(documentOpen: MutableState<Boolean>, value: Boolean) { documentOpen.value = value }

// True while the handoff is committing.
private fun readCommitting(committing: MutableState<Boolean>): Boolean = committing.value

internal fun writeCommitting(committing: MutableState<Boolean>, value: Boolean) { committing.value = value }

// The SageSpike handoff outcome.
private fun readOutcome(outcome: MutableState<SageOutcome>): SageOutcome = outcome.value

internal fun writeOutcome(outcome: MutableState<SageOutcome>, value: SageOutcome) { outcome.value = value }

// The forced-failure demo switch.
internal fun readForceFail(forceFail: MutableState<Boolean>): Boolean = forceFail.value

private fun writeForceFail(forceFail: MutableState<Boolean>, value: Boolean) { forceFail.value = value }

// The active flow-run key.
private fun readRunKey(runKey: MutableState<Int>): Int = runKey.value

private fun writeRunKey(runKey: MutableState<Int>, value: Int) { runKey.value = value }

/**
 * Renders the flow with its defaults, MockData as gateway and order "ord-1001", inside
 * SanchoTheme.
 */
@Composable
@Preview(showBackground = true)
private fun OrderFlowScreenPreview() {
    SanchoTheme { OrderFlowScreen() }
}

/**
 * Scrim content shown while committing: a pulsing check disc above a centred status label.
 */
@Composable
private fun CommittingPulse() {
    val t = tokens()
    val transition = rememberInfiniteTransition(label = "commit")
    val pulse by transition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(600), RepeatMode.Reverse),
        label = "commit.pulse",
    )
    Column(
        verticalArrangement = Arrangement.spacedBy(t.space.lg),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier =
                Modifier
                    .size(56.dp)
                    .graphicsLayer {
                        // pulse runs from 0.5 to 1, so the scale runs from 0.95 to 1.0 and the
                        // alpha follows pulse; at the low point the disc is half transparent and
                        // slightly smaller.
                        val s = 0.9f + 0.1f * pulse
                        scaleX = s
                        scaleY = s
                        alpha = pulse
                    }.clip(CircleShape)
                    .background(t.color.saffron),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Rounded.Check,
                contentDescription = null,
                tint = t.color.onSaffron,
                modifier = Modifier.size(28.dp),
            )
        }
        Text(
            text = "Sending to Sage…",
            color = t.color.onScrim,
            style = SanchoType.label,
            textAlign = TextAlign.Center,
        )
    }
}

/** Two-stage flow: resolving first, then the card. */
private enum class FlowStage { Resolving, Card }

/** One resolver phase with its label. */
private data class ResolveStep(val label: String, val phase: ResolvePhase)

// Commits the working order to Sage; with forceFail set, a timeout is simulated instead.
private suspend fun commitOrder(
    gateway: SageGateway,
    forceFail: MutableState<Boolean>,
    working: MutableState<Order>,
    committing: MutableState<Boolean>,
    outcome: MutableState<SageOutcome?>,
    documentOpen: MutableState<Boolean>,
) {
    /**
     * With forceFail set, the gateway is not called at all: after 700 ms a fixed Error result is
     * produced.
     */
    val result = if (forceFail.value) {
        delay(700)
        SageResult.Error("Sage isn't responding. The order is still saved; nothing was sent.")
    } else {
        gateway.commit(working.value)
    }
    /**
     * Cleared before the outcome is set, so the scrim starts fading out as the confirmation
     * appears.
     */
    committing.value = false
    outcome.value =
        when (result) {
            is SageResult.Ok -> {
                // Only success changes the order: the status becomes SentToSage and the returned
                // delivery note is stored. The next replay resets both from the seed.
                working.value =
                    working.value
                        .copy(status = OrderStatus.SentToSage, deliveryNote = result.deliveryNote)
                SageOutcome.Success(result.deliveryNote)
            }
            is SageResult.Error -> SageOutcome.Failure(result.reason)
        }
    /**
     * Closes the document after either outcome, and the confirmation's Done action reopens it.
     */
    documentOpen.value = false
}
