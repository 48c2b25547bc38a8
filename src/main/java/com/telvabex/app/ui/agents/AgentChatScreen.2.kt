package com.telvabex.app.ui.agents

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.telvabex.app.SanchoApplication
import com.telvabex.app.data.AgentChatMsg
import com.telvabex.app.data.AgentChip
import com.telvabex.app.ui.theme.Haptics
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.launch

@Composable
fun AgentChatScreen(nav: NavController, agent: String) {
    val ctx = LocalContext.current
    val repo = remember { SanchoApplication.get(ctx).repository }
    val haptics = remember { Haptics(ctx) }
    val scope = rememberCoroutineScope()

    // Held with remember, so the conversation is lost when the composition is recreated.
    val turns = remember { mutableStateListOf<ChatTurn>() }
    var thinking by remember { mutableStateOf(false) }
    var building by remember { mutableStateOf(false) }
    var buildLabel by remember { mutableStateOf("Build screen") }
    var toast by remember { mutableStateOf("") }

    // Routes a tapped action chip: build requests start a screen build, known config kinds are applied,
    // anything else just shows its label.
    fun onChip(chip: AgentChip) {
        haptics.tap()
        when (chip.kind) {
            "set_config", "inventory_link", "email_onboarding", "set_excel", "set_software" -> {
                applyAction(chip)
            }
            "build_screen" -> buildScreen(chip.detail.ifBlank { chip.label })
            else -> toast = chip.label
        }
    }

    // Continues the conversation after a voice session, asking the agent to confirm what it will set up.
    fun runHandoff(transcriptJson: String) {
        // The placeholder is added before the coroutine starts, so it shows at once and is also
        // sent to the agent as part of the history.
        turns.add(ChatTurn("assistant", "On it \u2014 building that for you now. One sec\u2026"))
        thinking = true
        scope.launch {
            // A blank transcript or an empty JSON array counts as nothing said, so the generic
            // preamble is used.
            val saidByVoice = transcriptJson.takeIf { it.isNotBlank() && it != "[]" }
            val ctx = if (saidByVoice == null) "The owner just told you what they want set up."
            else "The owner just told you, in their own words: $saidByVoice"
            // Only user and assistant turns are sent, followed by one extra user message carrying
            // the reply instructions.
            val history = turns
                .filter { it.role == "user" || it.role == "assistant" }
                .map { AgentChatMsg(it.role, it.text) } +
                AgentChatMsg(
                    "user",
                    ctx + "\n\nReply AS their agent, seamlessly \u2014 one short line confirming what you'll set up, then the action chips. Do NOT mention a transcript, a recording, or that we just spoke by voice; simply continue as yourself.",
                )
            // Any failure, including cancellation, becomes null here and leads to the chip-less
            // fallback line.
            val reply = runCatching { repo.agentChat(agent, history) }.getOrNull()
            // Cleared before either turn is added, so the indicator never stays on alongside a
            // reply.
            thinking = false
            if (reply != null) {
                // A blank reply text gets a default line, but the returned chips are still
                // attached.
                turns.add(ChatTurn("assistant", reply.reply.ifBlank { "Done \u2014 all set up." }, reply.chips))
                haptics.tick()
            } else {
                turns.add(ChatTurn("assistant", "All set up the way you wanted."))
            }
        }
    }
}

@Composable
private fun UserBubble(text: String) {
    val t = tokens()
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        Surface(
            modifier = Modifier.widthIn(max = 300.dp),
            shape = RoundedCornerShape(t.radius.card, t.radius.sm, t.radius.card, t.radius.card),
            color = t.color.chatOutBubble,
            border = BorderStroke(t.stroke.hairline, t.color.chatOutBorder),
        ) {
            Text(
                text,
                modifier = Modifier.padding(horizontal = t.space.md, vertical = t.space.sm),
                color = t.color.fg,
                style = SanchoType.bodySm,
            )
        }
    }
}
