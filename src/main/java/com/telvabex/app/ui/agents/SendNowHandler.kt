/*
 * Runs an immediate dispatch as a click callback and reports the outcome through shared UI state.
 * A shared sending flag blocks overlapping runs; each run clears the old note and outcome, then
 * calls the repository in the given scope and writes a message and outcome back.
 */
package com.telvabex.app.ui.agents

import androidx.compose.runtime.MutableState
import com.telvabex.app.data.DispatchSettingsDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.theme.Haptics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sends approved orders right away; clicks are ignored while a send is running.
 */
internal class SendNowHandler(
    private val haptics: Haptics,
    private val scope: CoroutineScope,
    private val sending: MutableState<Boolean>,
    private val sendNote: MutableState<String?>,
    private val sendOk: MutableState<Boolean?>,
    private val settings: MutableState<DispatchSettingsDto>,
) : () -> Unit {
    override fun invoke() {
        // A second click while a send is in flight returns here without starting another dispatch.
        if (this.sending.value) return
        this.sending.value = true
        this.sendNote.value = null
        this.sendOk.value = null
        this.haptics.tap()
        scope.launch {
            try {
                val r = SanchoRepository.getInstance().dispatchNow()
                // Success needs both ok and at least one order, so ok with count 0 is false.
                sendOk.value = r.ok && r.count > 0
                sendNote.value = when {
                    !r.ok -> "Couldn't send right now."
                    // A blank recipient falls back to "your inbox", so count 2 gives "Sent 2
                    // order(s) to your inbox."
                    r.count > 0 -> "Sent ${r.count} order(s) to " +
                            "${settings.value.recipient_email.ifBlank { "your inbox" }}."
                    else -> "No approved orders to send yet."
                }
                if (sendOk.value == true) haptics.success() else haptics.tick()
            } catch (_: Exception) {
                sendOk.value = false
                sendNote.value = "Couldn't send right now."
                haptics.warning()
            } finally {
                // Runs after success or an exception, so the flag always reopens for the next
                // click.
                sending.value = false
            }
        }
    }
}
