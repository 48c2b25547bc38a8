/*
 * Polls the repository for conversations in a loop bound to the view model's scope, so polling
 * stops when the view model is cleared, and exposes each result as read-only inbox state.
 */
package com.telvabex.app.ui.inbox

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.telvabex.app.data.SanchoRepository

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Polls [SanchoRepository.conversations] every 5s.
 */
class InboxViewModel(
    private val repo: SanchoRepository = SanchoRepository.getInstance(),
) : ViewModel() {

    private val _state = MutableStateFlow(InboxState())
    val state: StateFlow<InboxState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            while (true) {
                try {
                    val convos = repo.conversations()
                    // A success replaces the whole state, clearing any earlier error.
                    _state.value = InboxState(loading = false, conversations = convos)
                } catch (e: Exception) {
                    // On failure the previous conversations stay shown alongside the message.
                    _state.value = _state.value.copy(loading = false, error = e.message)
                }
                delay(5_000)
            }
        }
    }
}
