package com.telvabex.app.ui.agents

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.telvabex.app.data.AgentChatMsg
import com.telvabex.app.data.AgentChip
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.theme.Haptics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readInput(input: MutableState<String>): String = input.value
private fun writeInput(input: MutableState<String>, value: String) { input.value = value }
private fun isThinking(thinking: MutableState<Boolean>): Boolean = thinking.value
private fun setThinking(thinking: MutableState<Boolean>, value: Boolean) { thinking.value = value }
private fun setBuilding(building: MutableState<Boolean>, value: Boolean) { building.value = value }
private fun isBuilding(building: MutableState<Boolean>): Boolean = building.value
internal fun readBuildLabel(buildLabel: MutableState<String>): String = buildLabel.value
internal fun writeBuildLabel(buildLabel: MutableState<String>, value: String) { buildLabel.value = value }
private fun readEmailLink(emailLink: MutableState<String?>): String? = emailLink.value
private fun writeEmailLink(emailLink: MutableState<String?>, value: String?) { emailLink.value = value }
private fun isVoiceOpen(voiceOpen: MutableState<Boolean>): Boolean = voiceOpen.value
internal fun setVoiceOpen(voiceOpen: MutableState<Boolean>, value: Boolean) { voiceOpen.value = value }
private fun readToast(toast: MutableState<String?>): String? = toast.value
private fun writeToast(toast: MutableState<String?>, value: String?) { toast.value = value }

private fun sendMessage(
    turns: SnapshotStateList<ChatTurn>,
    scope: CoroutineScope,
    thinking: MutableState<Boolean>,
    input: MutableState<String>,
    haptics: Haptics,
    repo: SanchoRepository,
    agent: String,
    text: String,
) {
    // A blank message or a reply still in flight drops the send, so only one request runs at a
    // time.
    if (text.isBlank() || isThinking(thinking)) return
    // The user turn is added before the history is built, so the request includes the new message.
    turns.add(ChatTurn(role = "user", text = text.trim()))
    writeInput(input, "")
    setThinking(thinking, true)
    scope.launch {
        // Only user and assistant turns are sent back as conversation history.
        val history = turns
            .filter { it.role == "user" || it.role == "assistant" }
            .map { AgentChatMsg(it.role, it.text) }
        // Any failure in the call becomes null and takes the fallback branch below instead of
        // propagating.
        val reply = runCatching { repo.agentChat(agent, history) }.getOrNull()
        // Cleared on both paths, so a failed call never leaves input blocked.
        setThinking(thinking, false)
        if (reply != null) {
            val body = reply.reply.ifBlank { "Done." }
            turns.add(ChatTurn(role = "assistant", text = body, chips = reply.chips))
            haptics.tick()
        } else {
            turns.add(ChatTurn("assistant", "I couldn't reach the assistant just now — try again in a moment."))
        }
    }
}

private fun buildScreen(
    turns: SnapshotStateList<ChatTurn>,
    scope: CoroutineScope,
    building: MutableState<Boolean>,
    haptics: Haptics,
    buildLabel: MutableState<String>,
    repo: SanchoRepository,
    agent: String,
    spec: String,
) {
    // Only the building flag is checked here, not the thinking flag.
    if (isBuilding(building)) return
    turns.add(ChatTurn("assistant", "Building that for you now — give me a few seconds…"))
    setBuilding(building, true)
    scope.launch {
        val steps = listOf(
            "Sketching the layout…",
            "Wiring in your products…",
            "Tailoring it to your business…",
            "Polishing the details…",
        )
        // Cycles the progress label until the build finishes.
        val tick = launch {
            var i = 0
            while (true) {
                // Wraps every four labels: at 0 s step 0, at 6 s step 3, at 8 s back to step 0.
                writeBuildLabel(buildLabel, steps[i % steps.size]); i++
                kotlinx.coroutines.delay(2000)
            }
        }
        val html = runCatching { repo.buildWidget(agent, spec) }.getOrNull()
        // The ticker loops forever, and the outer coroutine cannot complete while this child runs,
        // so it must be cancelled here.
        tick.cancel()
        setBuilding(building, false)
        if (html != null) {
            turns.add(ChatTurn("assistant", "Here's what I built for you — tell me what to change and I'll rebuild it.", html = html))
            haptics.success()
        } else {
            turns.add(ChatTurn("assistant", "I couldn't build that just now — try again in a moment."))
        }
    }
}

private fun applyAction(
    scope: CoroutineScope,
    turns: SnapshotStateList<ChatTurn>,
    haptics: Haptics,
    repo: SanchoRepository,
    agent: String,
    toast: MutableState<String?>,
    chip: AgentChip,
) {
    scope.launch {
        val r = runCatching { repo.agentAction(agent, chip.kind, chip.detail, chip.label) }.getOrNull()
        if (r != null) {
            // A blank title falls back to the chip's label.
            val title = r.title.ifBlank { chip.label }
            val applied = AppliedConfig(title, r.value, r.ok)
            // The turn is appended even when r.ok is false; only the haptic depends on success.
            turns.add(ChatTurn("assistant", "", config = applied))
            if (r.ok) haptics.success()
        } else {
            // Failures show a toast rather than adding a chat turn.
            writeToast(toast, "Couldn't do that just now — try again.")
        }
    }
}
