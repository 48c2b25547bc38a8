package com.telvabex.app.ui.order

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import com.telvabex.app.data.mock.Confidence
import com.telvabex.app.data.mock.MockData
import com.telvabex.app.data.mock.Order
import com.telvabex.app.data.mock.OrderLine
import com.telvabex.app.data.mock.OrderStatus
import com.telvabex.app.data.mock.SageGateway
import com.telvabex.app.data.mock.Unit
import com.telvabex.app.ui.components.kit.ResolvePhase
import com.telvabex.app.ui.components.kit.VoiceChip
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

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
            quantity = 12.0, unit = Unit.Kg, unitPrice = 14.20,
        ),
        OrderLine(
            productId = "LOMO-IB-CAB", productName = "Grain-fed Iberian loin",
            quantity = 3.5, unit = Unit.Kg, unitPrice = 32.00,
        ),
        OrderLine(
            productId = "SALCH-IB", productName = "Iberian salchichón",
            quantity = 250.0, unit = Unit.Kg, unitPrice = 19.40,
            confidence = Confidence.Low,
            issueNote = "250 g or 2.5 kg?",
        ),
    ),
    sourceId = "ing-vn-1",
    createdAt = 0L,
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
    val scope = rememberCoroutineScope()
    val haptics = rememberHaptics()

    // The order is read from MockData, not from gateway; only the commit goes through gateway.
    val seed = remember(orderId) { MockData.order(orderId) ?: FALLBACK_ORDER }
    // Null when the seed's source is unknown; then no bubble is shown and the resolving block gets
    // a null item.
    val source = remember(seed.sourceId) { MockData.item(seed.sourceId) }

    // State keyed on orderId restarts for a new order; documentOpen, committing, outcome and
    // forceFail below are not keyed and carry over.
    var working by remember(orderId) { mutableStateOf(seed) }
    var stage by remember(orderId) { mutableStateOf(FlowStage.Resolving) }
    var stepIndex by remember(orderId) { mutableStateOf(0) }
    var revealedLines by remember(orderId) { mutableStateOf(0) }
    var documentOpen by remember { mutableStateOf(false) }
    var committing by remember { mutableStateOf(false) }
    var outcome by remember { mutableStateOf<SageOutcome?>(null) }
    var forceFail by remember { mutableStateOf(false) }
    var runKey by remember(orderId) { mutableStateOf(0) }

    // Replays the resolve animation each time runKey changes.
    LaunchedEffect(runKey) {
        stage = FlowStage.Resolving
        stepIndex = 0
        revealedLines = 0
        // Each run starts from the seed, so replaying discards any edits made in the document and
        // clears a previous sageRef.
        working = seed.copy(status = OrderStatus.NeedsReview, sageRef = null)

        // With three steps the card appears after 550 + 900 + 900 + 700 = 3050 ms; the last step
        // gets the shorter 700 ms.
        delay(550)
        for (i in RESOLVE_STEPS.indices) {
            stepIndex = i
            haptics.tick()
            delay(if (i == RESOLVE_STEPS.lastIndex) 700L else 900L)
        }

        stage = FlowStage.Card
        val total = seed.lines.size
        // With no lines the range is empty, so nothing is revealed and the final tap follows at
        // once; three lines take 3 × 280 = 840 ms.
        for (i in 1..total) {
            revealedLines = i
            haptics.tick()
            delay(280)
        }
        haptics.tap()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.color.bg),
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(tokens.space.lg),
            verticalArrangement = Arrangement.spacedBy(tokens.space.md),
        ) {
            FlowIntro(onReplay = { runKey++ })

            source?.let { item ->
                IncomingBubble {
                    Column(verticalArrangement = Arrangement.spacedBy(tokens.space.sm)) {
                        Text(
                            text = item.customerName,
                            color = tokens.color.saffronText,
                            style = SanchoType.label,
                        )
                        VoiceChip(
                            url = "mock://${item.id}",
                            durationLabel = "0:%02d".format(item.durationSec),
                            nowLabel = "now",
                            amplitudes = item.amplitudes,
                        )
                    }
                }
            }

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
                    FlowStage.Resolving -> ResolvingBlock(
                        item = source,
                        lines = working.lines,
                        revealedSteps = stepIndex,
                    )
                    FlowStage.Card -> {
                        // take() throws on a negative count, so the reveal count is clamped at
                        // zero.
                        val shown = working.copy(
                            lines = working.lines.take(revealedLines.coerceAtLeast(0)),
                        )
                        SettledCard(
                            order = shown,
                            lineCount = working.lines.size,
                            allRevealed = revealedLines >= working.lines.size,
                            onOpen = { documentOpen = true },
                            onClose = { documentOpen = false },
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    if (documentOpen) {
        OrderDocument(
            order = working,
            onClose = { documentOpen = false },
            onDismiss = { documentOpen = false },
            onLineChanged = { idx, line ->
                val nextLines = working.lines.toMutableList().also { it[idx] = line }
                working = working.copy(lines = nextLines)
            },
            onCommitToSage = {
                committing = true
                scope.launch {
                    // The scrim stays up until commit returns, and the document closes only
                    // afterwards.
                    outcome = gateway.commit(working, forceNextToFail = forceFail)
                    committing = false
                    documentOpen = false
                }
            },
        )
    }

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

    outcome?.let { result ->
        SageConfirmation(
            outcome = result,
            onRetry = {
                outcome = null
                forceFail = !forceFail
            },
            onDismiss = {
                outcome = null
                forceFail = false
                documentOpen = true
            },
        )
    }
}
