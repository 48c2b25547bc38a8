package com.telvabex.app.ui.agents

import androidx.compose.runtime.MutableState
import com.telvabex.app.data.DispatchSettingsDto
import com.telvabex.app.data.SanchoRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

    fun getSettings(settings: MutableState<DispatchSettingsDto>) = settings.value
    private fun setSettings(settings: MutableState<DispatchSettingsDto>, value: DispatchSettingsDto) { settings.value = value }
    fun getExcelOn(excelOn: MutableState<Boolean>) = excelOn.value
    fun setExcelOn(excelOn: MutableState<Boolean>, value: Boolean) { excelOn.value = value }
    fun getSending(sending: MutableState<Boolean>) = sending.value
    fun setSending(sending: MutableState<Boolean>, value: Boolean) { sending.value = value }
    fun getSendNote(sendNote: MutableState<String?>) = sendNote.value
    fun setSendNote(sendNote: MutableState<String?>, value: String?) { sendNote.value = value }
    fun getSendOk(sendOk: MutableState<Boolean?>) = sendOk.value
    fun setSendOk(sendOk: MutableState<Boolean?>, value: Boolean?) { sendOk.value = value }

    private fun getConnecting(connecting: MutableState<Integration?>) = connecting.value
    fun setConnecting(connecting: MutableState<Integration?>, value: Integration?) { connecting.value = value }

    private fun getConnected(connected: MutableState<Set<String>>) = connected.value
    /**
     * The whole set is swapped in, because Compose only notices a new value assigned to the state,
     * not changes inside the old set.
     */
    private fun setConnected(connected: MutableState<Set<String>>, value: Set<String>) { connected.value = value }
    private fun getShowInventory(showInventory: MutableState<Boolean>) = showInventory.value
    fun setShowInventory(showInventory: MutableState<Boolean>, value: Boolean) { showInventory.value = value }
    private fun getShowEmailLink(showEmailLink: MutableState<Boolean>) = showEmailLink.value
    fun setShowEmailLink(showEmailLink: MutableState<Boolean>, value: Boolean) { showEmailLink.value = value }

    // Applies the new settings right away, then stores them and takes over what the repository returns.
    // Failures are ignored and the local value stays.
    fun saveSettings(scope: CoroutineScope, settings: MutableState<DispatchSettingsDto>, next: DispatchSettingsDto) {
        // The new value goes into the state before the network call, so readers of the state see
        // the change without waiting for the repository.
        setSettings(settings, next)
        // Each call starts its own coroutine, so with two quick saves the reply that arrives last
        // wins, whichever call it came from.
        scope.launch { try { setSettings(settings, SanchoRepository.getInstance().setOrderSettings(next)) } catch (_: Exception) {} }
    }
