package com.telvabex.app.ui.order

import androidx.compose.runtime.MutableState
import com.telvabex.app.data.mock.Order

// Small read and write helpers for the order flow screen's mutable state cells.

internal fun readWorking(working: MutableState<Order>): Order = working.value

/**
 * Assigning value is a snapshot state write, so composables that read working recompose. The whole
 * Order is replaced, not edited in place.
 */
internal fun writeWorking(working: MutableState<Order>, value: Order) { working.value = value }

/**
 * Reading value inside a composable subscribes that scope to later stage writes.
 */
private fun readStage(stage: MutableState<FlowStage>): FlowStage = stage.value

private fun writeStage(stage: MutableState<FlowStage>, value: FlowStage) { stage.value = value }

/**
 * Stored as given, with no range check against the step count.
 */
private fun writeStepIndex(stepIndex: MutableState<Int>, value: Int) { stepIndex.value = value }

private fun readStepIndex(stepIndex: MutableState<Int>): Int = stepIndex.value

// How many transcribed lines have been revealed.
private fun readRevealedLines(revealedLines: MutableState<Int>): Int = revealedLines.value

/**
 * Stored as given, with no clamping to zero or to the number of transcribed lines.
 */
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
