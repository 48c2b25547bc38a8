/*
 * Holds the screen state for one phone number's conversation and exposes it read-only as a
 * StateFlow. A loop started in init refetches the messages every 1.5 seconds until viewModelScope
 * is cancelled. send and sendMedia upload content, then refetch the list at once instead of
 * waiting for the next poll. Reactions and the reply target change only the local state, and the
 * reply's wa_message_id is attached to the next text send.
 */
package com.telvabex.app.ui.conversation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.telvabex.app.data.MessageDto
import com.telvabex.app.data.SanchoRepository
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ConversationViewModel(
    private val phone: String,
    private val repo: SanchoRepository = SanchoRepository.instance,
) : ViewModel() {

    private val _state = MutableStateFlow(ConvState())
    val state: StateFlow<ConvState> = _state.asStateFlow()

    init {
        // Poll the conversation while the view model is alive.
        viewModelScope.launch {
            // A failed fetch keeps the previous messages and only sets error, so polling
            // continues. delay ends the loop when the scope is cancelled.
            while (true) {
                try {
                    val msgs = repo.messages(phone)
                    _state.update { it.copy(messages = msgs, loading = false, error = null) }
                } catch (e: Exception) {
                    _state.update { it.copy(error = e.message, loading = false) }
                }
                delay(1500)
            }
        }
    }

    fun send(text: String) {
        val t = text.trim()
        // Whitespace-only input sends nothing, and the trimmed text is what goes out.
        if (t.isEmpty()) return
        viewModelScope.launch {
            _state.update { it.copy(sending = true) }
            try {
                // The reply target is read when this coroutine runs and is cleared only after
                // success, so a failed send keeps it.
                repo.send(phone, t, _state.value.replyTo?.wa_message_id)
                _state.update { it.copy(messages = repo.messages(phone), sending = false, replyTo = null) }
            } catch (e: Exception) {
                _state.update { it.copy(error = e.message, sending = false) }
            }
        }
    }

    fun react(messageId: String, emoji: String) {
        // Selecting the same emoji again removes the reaction.
        _state.update {
            val next = it.reactions.toMutableMap()
            // Keeps one reaction per message: reacting "x" on a message already holding "x"
            // removes it, while reacting "y" replaces it.
            if (next[messageId] == emoji) next.remove(messageId) else next[messageId] = emoji
            it.copy(reactions = next)
        }
    }

    fun startReply(m: MessageDto) = _state.update { it.copy(replyTo = m) }
    fun clearReply() = _state.update { it.copy(replyTo = null) }

    fun sendMedia(file: File, mime: String, kind: String, caption: String = "") {
        viewModelScope.launch {
            _state.update { it.copy(sending = true) }
            try {
                // Unlike send, no reply id is passed and replyTo is left as it is.
                repo.sendMedia(phone, file, mime, kind, caption)
                _state.update { it.copy(messages = repo.messages(phone), sending = false) }
            } catch (e: Exception) {
                _state.update { it.copy(error = e.message, sending = false) }
            } finally {
                // Audio files are removed once the upload attempt is over.
                runCatching { if (kind == "audio") file.delete() }
            }
        }
    }

    companion object {
        /**
         * The factory ignores modelClass and builds a ConversationViewModel with the default
         * repository.
         */
        fun factory(phone: String): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    ConversationViewModel(phone) as T
            }
    }
}
