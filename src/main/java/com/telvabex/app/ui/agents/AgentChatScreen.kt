package com.telvabex.app.ui.agents

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Starter prompts are keyed on the agent id. "orders" and any id not listed fall through to the
 * last list.
 */
private fun startersFor(agent: String): List<String> = when (agent) {
    "growth" -> listOf(
        "Who should I upsell?",
        "Run a Friday promo",
        "Push lomo to ribs buyers",
        "Collect customer emails"
    )
    "operations" -> listOf(
        "Build a cleaning rota",
        "Deep-clean every Friday",
        "Track APPCC for me",
        "Assign shifts to Ana & Pablo"
    )
    "cashflow" -> listOf(
        "Chase overdue invoices weekly",
        "Only chase over €500",
        "Show me a cash forecast",
        "I need €4k this week"
    )
    "deliveries" -> listOf(
        "Plan tomorrow's route",
        "Cash on delivery only",
        "Add a 'fridge was off' issue",
        "Show drivers an ETA"
    )
    else -> listOf(
        "I switched to Holded",
        "Email me the Excel weekly",
        "Update my product list",
        "I'm on a different ERP"
    )
}

/**
 * Only "orders" gets its own greeting. Every other id, including unknown ones, uses the display
 * name.
 */
private fun greetingFor(agent: String, name: String): String =
    if (agent == "orders")
        "Hi — I'm your Orders agent. Tell me how you want me set up and I'll handle it. What are you on for accounting, and how do you like your orders out?"
    else
        "Hi — I'm your $name agent. Tell me how your business works and I'll set myself up. What should I handle first?"

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AgentChatScreen(
    agent: String = "orders",
    onBack: () -> Unit
) {
    val t: SanchoTokens = tokens()
    val scope = rememberCoroutineScope()
    val haptics = rememberHaptics()
    val repo = remember { SanchoRepository.getInstance() }
    // agentSpec may return null. Unknown agents then fall back to the name and icon below.
    val spec: AgentSpec? = agentSpec(agent)
    val name: String = spec?.name ?: "WhatsApp manager"
    val agentIcon: ImageVector = spec?.icon ?: Icons.AutoMirrored.Rounded.ReceiptLong

    // The history is seeded with the greeting, so it never starts empty. A size of 1 means the
    // user has not sent anything yet.
    val turns = remember { mutableStateListOf(ChatTurn("assistant", greetingFor(agent, name))) }
    var inputState by remember { mutableStateOf("") }
    var thinkingState by remember { mutableStateOf(false) }
    var buildingState by remember { mutableStateOf(false) }
    var buildLabelState by remember { mutableStateOf("Building…") }
    var emailLinkState by remember { mutableStateOf<String?>(null) }
    var voiceOpenState by remember { mutableStateOf(false) }
    var toastState by remember { mutableStateOf<String?>(null) }

    // Adds the user's message and asks the agent for a reply.
    fun send(txt: String) {
        val content = txt.trim()
        // Blank input, after trimming, is dropped. The greeting seeds the history, so this check
        // always applies to empty text.
        if (content.isEmpty() && turns.isNotEmpty()) return
        // The user turn is added before the request starts, so the history passed to the
        // repository already ends with this message. The same text is also passed separately as
        // content.
        turns.add(ChatTurn("user", content))
        inputState = ""
        thinkingState = true
        haptics.send()
        scope.launch {
            val reply = withContext(Dispatchers.IO) {
                // Any exception from the call is caught here. The chat always gets an assistant
                // turn, and the thinking indicator is always cleared instead of staying on.
                val result = runCatching { repo.aiChatAgent(turns, agent, content) }
                // When the call has not failed, getOrThrow cannot throw. A failure is replaced by
                // a fixed apology shown as the agent's reply.
                if (!result.isFailure) result.getOrThrow() else "Sorry — I couldn't reach Sancho just now. Try again in a moment."
            }
            // These updates run after withContext returns, back on the composition scope's main
            // dispatcher rather than on the IO thread.
            thinkingState = false
            turns.add(ChatTurn("assistant", reply))
            haptics.success()
        }
    }

    // Finalizes the agent setup with the config handed back by the voice call.
    fun runHandoff(configJson: String) {
        // Unlike send, no user turn is added. Only the agent's reply to the voice-call config
        // appears in the chat.
        thinkingState = true
        scope.launch {
            val reply = withContext(Dispatchers.IO) {
                val result = runCatching { repo.aiFinalizeAgent(turns, agent, configJson) }
                // On any failure the fixed confirmation text below is shown in place of the
                // server's reply.
                if (!result.isFailure) result.getOrThrow()
                else "All set — I saved everything I need. Tell me if you want to tweak anything."
            }
            thinkingState = false
            turns.add(ChatTurn("assistant", reply))
            haptics.success()
        }
    }

    val listState = rememberLazyListState()
    // Keyed on the turn count and the thinking flag, so the list scrolls again for each new turn
    // and again when the dots appear or go.
    LaunchedEffect(turns.size, thinkingState) {
        if (turns.isNotEmpty())
            // Index turns.size is the first item after the chat turns. That is the thinking dots
            // or building card while one of them is shown.
            listState.animateScrollToItem(turns.size, 0)
    }

    val dotColor = t.color.border
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(t.color.bg, t.color.surface2)))
            // Dotted grid behind the chat.
            .drawBehind {
                // The grid starts one step in from the top and left edge, so no dots touch those
                // edges. For example, a 360dp-wide box gets 16 columns, at 22dp up to 352dp.
                val step = 22.dp.toPx()
                val r = 1.3f.dp.toPx()
                var y = step
                while (y < size.height) {
                    var x = step
                    while (x < size.width) {
                        drawCircle(dotColor, r, Offset(x, y))
                        x += step
                    }
                    y += step
                }
            },
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Surface(
                color = t.color.bg,
                shadowElevation = t.elevation.hairline,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .height(56.dp)
                        .padding(horizontal = t.space.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(t.button.lg)
                            .clip(CircleShape)
                            .squishClick(onClick = onBack),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.AutoMirrored.Rounded.ArrowBack,
                            contentDescription = "Back",
                            tint = t.color.fg,
                            modifier = Modifier.size(t.icon.lg),
                        )
                    }
                    Spacer(Modifier.width(t.space.xs))
                    Box(
                        modifier = Modifier
                            .size(t.button.md)
                            .clip(RoundedCornerShape(t.radius.card))
                            .background(t.color.saffronDim),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            agentIcon,
                            contentDescription = null,
                            tint = t.color.saffronText,
                            modifier = Modifier.size(t.icon.md),
                        )
                    }
                    Spacer(Modifier.width(t.space.sm))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "$name Agent",
                            style = SanchoType.title,
                            color = t.color.fg,
                        )
                        Text(
                            "Customize · Opus 4.8",
                            style = SanchoType.labelSm,
                            color = t.color.faint,
                        )
                    }
                    Box(
                        modifier = Modifier
                            .size(t.button.lg)
                            .clip(CircleShape)
                            .background(t.color.saffron)
                            .squishClick(onClick = { voiceOpenState = true }),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Rounded.Call,
                            contentDescription = "Call your agent",
                            tint = t.color.onSaffron,
                            modifier = Modifier.size(t.icon.md),
                        )
                    }
                }
            }

            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(t.space.lg, t.space.md, t.space.lg, t.space.lg),
                verticalArrangement = Arrangement.spacedBy(t.space.md),
            ) {
                items(turns) { turn ->
                    ChatBubble(
                        turn = turn,
                        haptics = haptics,
                        turns = turns,
                        scope = scope,
                        building = buildingState,
                        buildLabel = buildLabelState,
                        repo = repo,
                        agent = agent,
                        toast = toastState,
                    )
                }
                if (thinkingState) {
                    item { ThinkingDots() }
                }
                if (buildingState) {
                    item { BuildingCard(label = buildLabelState) }
                }
            }

            // The starter chips show only while the greeting is the only turn. They disappear
            // after the first message.
            if (turns.size <= 1) {
                FlowRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = t.space.lg, vertical = t.space.xs),
                    horizontalArrangement = Arrangement.spacedBy(t.space.xs),
                    verticalArrangement = Arrangement.spacedBy(t.space.xs),
                ) {
                    // A chip sends its own text straight away and leaves the composer's text
                    // untouched.
                    startersFor(agent).forEach { s ->
                        Starter(s, onClick = { send(s) })
                    }
                }
            }

            Composer(
                value = inputState,
                onChange = { inputState = it },
                onSend = { send(inputState) },
                sending = thinkingState,
            )
        }

        if (emailLinkState != null) {
            EmailLinkSheet("owner@shop.example", { emailLinkState = null })
        }

        if (voiceOpenState) {
            VoiceChatScreen(
                agent,
                { configJson: String ->
                    voiceOpenState = false
                    runHandoff(configJson)
                },
            )
        }

        // A local copy allows the null check to smart-cast the delegated state for the Text below.
        val msg = toastState
        if (msg != null) {
            // Keyed on the message text, so a different message restarts the timer. Setting the
            // same text again while it is shown changes no state and does not extend it.
            LaunchedEffect(msg) {
                // The toast stays for 1.9 seconds, then clears itself.
                delay(1900)
                toastState = null
            }
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = 84.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Surface(
                    shape = RoundedCornerShape(t.radius.pill),
                    color = t.color.fg,
                    shadowElevation = t.elevation.toast,
                ) {
                    Row(
                        modifier = Modifier
                            .padding(horizontal = t.space.lg, vertical = t.space.sm),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Rounded.Bolt,
                            contentDescription = null,
                            tint = t.color.bg,
                            modifier = Modifier.size(t.icon.sm),
                        )
                        Spacer(Modifier.width(t.space.sm))
                        Text(
                            msg,
                            style = SanchoType.label,
                            color = t.color.bg,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ThinkingDots() {
    val t = tokens()
    val transition = rememberInfiniteTransition(label = "thinking")
    // All three dots share one alpha, so they pulse together from 0.25 to 1 and back. Each
    // half-cycle takes a third of motion.loop; for example, a 1200 ms loop gives 400 ms up and 400
    // ms down.
    val alpha by transition.animateFloat(
        initialValue = 0.25f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(t.motion.loop / 3, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "dot-alpha",
    )
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(t.color.surface)
            .padding(vertical = t.space.md, horizontal = t.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        repeat(3) {
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(t.color.borderStrong.copy(alpha = alpha)),
            )
            // Spacers go only between dots, giving three dots and two gaps.
            if (it < 2) Spacer(Modifier.width(t.space.xs))
        }
    }
}

@Composable
private fun Starter(text: String, onClick: () -> Unit) {
    val t = tokens()
    Surface(
        modifier = Modifier.clip(CircleShape).squishClick(onClick = onClick),
        shape = CircleShape,
        color = t.color.surface2,
        tonalElevation = t.elevation.hairline,
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = t.space.md, vertical = t.space.sm),
            style = SanchoType.label,
            color = t.color.muted,
        )
    }
}
