/*
 * Runs the agent-setup chat, where the owner configures one agent by typing, tapping a starter
 * prompt, tapping an action chip or taking a voice call. Each message goes into the shared turns
 * list first, and then a coroutine asks the repository for a reply built from that list, so the
 * history sent to the agent always ends with the owner's newest message. Assistant turns may carry
 * chips, which ChatBubble sends on to applyAction (a config card) or buildScreen (an HTML widget
 * preview), or else shows as a toast. The building flag, the build label and the toast live in
 * MutableState holders that the screen owns and passes down, so these top-level functions can
 * change what the screen shows.
 */
package com.telvabex.app.ui.agents

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.telvabex.app.SanchoApplication
import com.telvabex.app.data.AgentChatMsg
import com.telvabex.app.data.AgentChatReply
import com.telvabex.app.data.AgentChip
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.Haptics
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Gives four starter prompts for each of the growth, operations, cashflow and deliveries keys; any
 * other key, "orders" included, gets the accounting and export list in the else branch.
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
 * Only the "orders" key gets the accounting-and-export opening line; every other agent gets a
 * generic greeting built from its display name.
 */
private fun greetingFor(agent: String, name: String): String =
    if (agent == "orders")
        "Hi — I'm your Orders agent. Tell me how you want me set up and I'll handle it. What are you on for accounting, and how do you like your orders out?"
    else
        "Hi — I'm your $name agent. Tell me how your business works and I'll set myself up. What should I handle first?"

/**
 * Holds all chat state in remembered holders, so it lives for as long as this screen stays in
 * composition. The screen is a Column of header, message list, optional starters and composer,
 * with the email sheet, voice screen and toast layered above it in the outer Box.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AgentChatScreen(
    agent: String = "orders",
    onBack: () -> Unit
) {
    val t: SanchoTokens = tokens()
    val scope = rememberCoroutineScope()
    val haptics = rememberHaptics()
    // The repository is looked up once and reused across recompositions; every network call on
    // this screen goes through it.
    val repo = remember { SanchoRepository.getInstance() }
    // When agentSpec finds no entry for the key, the title falls back to "WhatsApp manager" and
    // the icon to the receipt icon.
    val spec: AgentSpec? = agentSpec(agent)
    val name: String = spec?.name ?: "WhatsApp manager"
    val agentIcon: ImageVector = spec?.icon ?: Icons.AutoMirrored.Rounded.ReceiptLong

    // The list starts with the greeting as its only turn, so a size of 1 means the owner has not
    // written yet; the starter row below depends on this.
    val turns = remember { mutableStateListOf(ChatTurn("assistant", greetingFor(agent, name))) }
    var inputState by remember { mutableStateOf("") }
    var thinkingState by remember { mutableStateOf(false) }
    // These two are kept as MutableState objects instead of delegated vars because ChatBubble and
    // buildScreen write them directly.
    val buildingState = remember { mutableStateOf(false) }
    val buildLabelState = remember { mutableStateOf("Building…") }
    var emailLinkState by remember { mutableStateOf<String?>(null) }
    var voiceOpenState by remember { mutableStateOf(false) }
    // A non-null value shows the toast pill; the LaunchedEffect near the bottom of the screen
    // clears it again.
    val toastState = remember { mutableStateOf<String?>(null) }

    // Adds the user's message and asks the agent for a reply.
    fun send(txt: String) {
        // Trimming happens before the check, so input made only of spaces counts as empty.
        val content = txt.trim()
        // The greeting is the first turn and nothing here removes turns, so in practice this
        // return stops every blank send.
        if (content.isEmpty() && turns.isNotEmpty()) return
        // The user turn goes in before the request so that aiChatAgent, which builds its history
        // from turns, already includes this message.
        turns.add(ChatTurn("user", content))
        inputState = ""
        thinkingState = true
        haptics.commit()
        // The reply is appended on the composition scope after the IO work, so the list and the
        // thinking flag are only changed back on the UI side.
        scope.launch {
            val reply = withContext(Dispatchers.IO) {
                // A thrown exception becomes a failed Result here and is not passed on, so a
                // failing request turns into the fallback reply on the next line.
                val result = runCatching { repo.aiChatAgent(turns, agent, content) }
                // The fallback reply has no chips, so a failed turn shows only its apology text.
                if (!result.isFailure) result.getOrThrow() else AgentChatReply("Sorry — I couldn't reach Sancho just now. Try again in a moment.")
            }
            thinkingState = false
            turns.add(ChatTurn("assistant", reply.reply, reply.chips))
            haptics.success()
        }
    }

    // Finalizes the agent setup with the config handed back by the voice call.
    fun runHandoff(configJson: String) {
        // Unlike send, this adds no user turn: what the owner said on the call reaches the agent
        // only inside the extra message that aiFinalizeAgent appends.
        thinkingState = true
        scope.launch {
            val reply = withContext(Dispatchers.IO) {
                val result = runCatching { repo.aiFinalizeAgent(turns, agent, configJson) }
                // On any failure the chat says the setup was not saved, in place of the server's
                // reply.
                if (!result.isFailure) result.getOrThrow()
                else AgentChatReply("Sorry — I couldn't save the setup just now. Try again in a moment.")
            }
            thinkingState = false
            turns.add(ChatTurn("assistant", reply.reply, reply.chips))
            haptics.success()
        }
    }

    val listState = rememberLazyListState()
    // Keyed on both the turn count and the thinking flag, so the list scrolls when a turn is added
    // and again when the dots appear or go away; a change in the building flag alone does not
    // trigger it.
    LaunchedEffect(turns.size, thinkingState) {
        if (turns.isNotEmpty())
            // Index turns.size is the slot just past the last turn, which is where ThinkingDots
            // sits while a reply is pending.
            listState.animateScrollToItem(turns.size, 0)
    }

    val dotColor = t.color.border
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(t.color.bg, t.color.surface2)))
            // Dotted grid behind the chat.
            .drawBehind {
                // The loops start at one step and not at zero, so no dots are drawn on the top or
                // left edge; on a 100dp-wide screen the columns fall at 22, 44, 66 and 88dp.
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
                    // The weighted title column takes all width left between the fixed-size icon
                    // boxes, pushing the call button to the right edge.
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
                    // Tapping the call button only sets the flag; the VoiceChatScreen block
                    // further down reads it and puts the call screen over the chat.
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
                // Each bubble gets the shared state holders, because a chip tap inside it can add
                // turns, start a build or show a toast.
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
                // The thinking dots and the building card are list items after the turns, so they
                // scroll with the conversation and can both show at once.
                if (thinkingState) {
                    item { ThinkingDots() }
                }
                // Reading buildingState.value here means the list recomposes when buildScreen
                // flips the flag from its coroutine.
                if (buildingState.value) {
                    item { BuildingCard(label = buildLabelState.value) }
                }
            }

            // Starters only show while the greeting is the sole turn; the first send adds a user
            // turn and the row goes away.
            if (turns.size <= 1) {
                FlowRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = t.space.lg, vertical = t.space.xs),
                    horizontalArrangement = Arrangement.spacedBy(t.space.xs),
                    verticalArrangement = Arrangement.spacedBy(t.space.xs),
                ) {
                    // A starter goes through the same send path as typed text, so it becomes a
                    // user turn and triggers a reply.
                    startersFor(agent).forEach { s ->
                        Starter(s, onClick = { send(s) })
                    }
                }
            }

            // The composer reports sending while a reply is pending, which disables its send
            // button; starters and chips are not blocked by this flag.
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

        // Composed last inside the Box, so the voice screen draws above the chat and the email
        // sheet.
        if (voiceOpenState) {
            VoiceChatScreen(
                agent,
                { configJson: String ->
                    voiceOpenState = false
                    // The overlay flag is cleared first so the call screen leaves composition,
                    // then the handed-back config is sent to the agent.
                    runHandoff(configJson)
                },
            )
        }

        // The value is read once into msg so that the effect key and the text shown are the same
        // message.
        val msg = toastState.value
        if (msg != null) {
            // Keyed on the message, so a new, different toast restarts the 1900 ms timer; setting
            // the same text again while it shows leaves the state unchanged and does not restart
            // it.
            LaunchedEffect(msg) {
                delay(1900)
                toastState.value = null
            }
            // The 84dp bottom padding, on top of the navigation-bar inset, lifts the toast above
            // the composer row.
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
    // Alpha runs from 0.25 to 1 and back; each direction lasts a third of the theme loop, so one
    // full fade out and back lasts two thirds of it.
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
        // All three dots share one alpha value, so they fade together and not in sequence.
        repeat(3) {
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(t.color.borderStrong.copy(alpha = alpha)),
            )
            // Spacers only follow the first two dots, giving three dots with two gaps and no
            // trailing space.
            if (it < 2) Spacer(Modifier.width(t.space.xs))
        }
    }
}

@Composable
private fun Starter(text: String, onClick: () -> Unit) {
    val t = tokens()
    // Clipping before squishClick keeps the touch ripple inside the pill shape.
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

@Composable
fun AgentChatScreen(nav: NavController, agent: String) {
    val ctx = LocalContext.current
    val repo = remember { SanchoApplication.get(ctx).repository }
    val haptics = rememberHaptics()
    val scope = rememberCoroutineScope()

    val turns = remember { mutableStateListOf<ChatTurn>() }
    var thinking by remember { mutableStateOf(false) }
    val building = remember { mutableStateOf(false) }
    val buildLabel = remember { mutableStateOf("Build screen") }
    val toast = remember { mutableStateOf<String?>(null) }

    // Routes a tapped action chip: build requests start a screen build, known config kinds are applied,
    // anything else just shows its label.
    fun onChip(chip: AgentChip) {
        haptics.tap()
        when (chip.kind) {
            "set_config", "inventory_link", "email_onboarding", "set_excel", "set_software" -> {
                applyAction(scope, turns, haptics, repo, agent, toast, chip)
            }
            "build_screen" -> buildScreen(turns, scope, building, haptics, buildLabel, repo, agent, chip.detail.ifBlank { chip.label })
            else -> toast.value = chip.label
        }
    }

    // Continues the conversation after a voice session, asking the agent to confirm what it will set up.
    fun runHandoff(transcriptJson: String) {
        turns.add(ChatTurn("assistant", "On it \u2014 building that for you now. One sec\u2026"))
        thinking = true
        scope.launch {
            val saidByVoice = transcriptJson.takeIf { it.isNotBlank() && it != "[]" }
            val ctx = if (saidByVoice == null) "The owner just told you what they want set up."
            else "The owner just told you, in their own words: $saidByVoice"
            val history = turns
                .filter { it.role == "user" || it.role == "assistant" }
                .map { AgentChatMsg(it.role, it.text) } +
                AgentChatMsg(
                    "user",
                    ctx + "\n\nReply AS their agent, seamlessly \u2014 one short line confirming what you'll set up, then the action chips. Do NOT mention a transcript, a recording, or that we just spoke by voice; simply continue as yourself.",
                )
            // Any failure, including cancellation, becomes null here and leads to the chip-less
            // line saying the setup was not saved.
            val reply = runCatching { repo.agentChat(agent, history) }.getOrNull()
            thinking = false
            if (reply != null) {
                turns.add(ChatTurn("assistant", reply.reply.ifBlank { "Done \u2014 all set up." }, reply.chips))
                haptics.tick()
            } else {
                turns.add(ChatTurn("assistant", "Sorry \u2014 I couldn't save the setup just now. Try again in a moment."))
            }
        }
    }
}

// One turn of the chat: the owner's text on the right, the agent's reply with its chips on the left.
// A chip applies its action, builds a screen, or else shows its label as a toast.
@Composable
private fun ChatBubble(
    turn: ChatTurn,
    haptics: Haptics,
    turns: SnapshotStateList<ChatTurn>,
    scope: CoroutineScope,
    building: MutableState<Boolean>,
    buildLabel: MutableState<String>,
    repo: SanchoRepository,
    agent: String,
    toast: MutableState<String?>,
) {
    // User turns never carry chips, widgets or config cards, so they go straight to the plain
    // right-aligned bubble.
    if (turn.role == "user") return UserBubble(turn.text)
    // Every chip tap gives tap haptics before it is routed by kind.
    AssistantBubble(turn.text, turn.chips, turn.widgetHtml, turn.applied) { chip ->
        haptics.tap()
        // The five config kinds go to applyAction; "build_screen" builds from the chip's detail,
        // or from its label when the detail is blank; any other kind only shows its label as a
        // toast.
        when (chip.kind) {
            "set_config", "inventory_link", "email_onboarding", "set_excel", "set_software" ->
                applyAction(scope, turns, haptics, repo, agent, toast, chip)
            "build_screen" -> buildScreen(turns, scope, building, haptics, buildLabel, repo, agent, chip.detail.ifBlank { chip.label })
            else -> toast.value = chip.label
        }
    }
}

@Composable
private fun UserBubble(text: String) {
    val t = tokens()
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        // The smaller top-end corner points the bubble at the right edge, the owner's side;
        // AssistantBubble uses a small top-start corner instead.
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

// Assistant chat bubble: its text, the config confirmation, the widget preview and the action chips.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AssistantBubble(
    text: String,
    chips: List<AgentChip>,
    widgetHtml: String?,
    applied: AppliedConfig?,
    onChip: (AgentChip) -> Unit,
) {
    val t = tokens()
    Column(verticalArrangement = Arrangement.spacedBy(t.space.sm)) {
        // applyAction adds turns with empty text, so for those only the confirmation card shows
        // here, with no empty bubble above it.
        if (text.isNotBlank()) {
            Row(Modifier.fillMaxWidth(), Arrangement.Start, Alignment.Top) {
                Surface(
                    modifier = Modifier.widthIn(max = 320.dp),
                    shape = RoundedCornerShape(t.radius.sm, t.radius.card, t.radius.card, t.radius.card),
                    color = t.color.chatInBubble,
                    border = BorderStroke(t.stroke.hairline, t.color.chatInBorder),
                ) {
                    Text(
                        text = text,
                        modifier = Modifier.padding(horizontal = t.space.md, vertical = t.space.sm),
                        color = t.color.fg,
                        style = SanchoType.bodySm,
                    )
                }
            }
        }
        // Card, widget and chips are stacked in that order below the text, each only when the turn
        // has it.
        if (applied != null) ConfigConfirmation(applied)
        if (widgetHtml != null) {
            // Fixed-height phone preview of the widget.
            Box(Modifier.height(380.dp), contentAlignment = Alignment.TopStart) {
                // The height is fixed at 380dp and the 0.48 ratio works from that height, so the
                // frame is about 182dp wide whatever the screen width.
                PhoneFrame(Modifier.fillMaxHeight().aspectRatio(0.48f, matchHeightConstraintsFirst = true)) {
                    ChatWidgetWeb(widgetHtml, Modifier.fillMaxSize())
                }
            }
        }
        // The chips wrap onto more rows when they do not fit on one line.
        if (chips.isNotEmpty()) {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(t.space.xs),
                verticalArrangement = Arrangement.spacedBy(t.space.xs),
            ) {
                chips.forEach { c -> ActionChip(c) { onChip(c) } }
            }
        }
    }
}

/** Wraps the given HTML fragment in a page and shows it in a WebView with JavaScript off. */
@Composable
private fun ChatWidgetWeb(html: String, modifier: Modifier = Modifier) {
    // The fragment goes into a body with no margin and a viewport set to 390 pixels wide, so it
    // lays out at that width inside the small frame.
    val wrapped =
        """<!doctype html><html><head><meta name='viewport' content='width=390,initial-scale=1'>""" +
        """<style>html,body{margin:0;padding:0;background:#FBFAF6}</style></head><body>""" +
        html + "</body></html>"
    // The factory builds the WebView once; the update lambda loads the same page again, so a
    // changed html string reaches the existing view.
    AndroidView(
        modifier = modifier,
        factory = { ctx: Context ->
            WebView(ctx).apply {
                // The view fills whatever size the Compose modifier gives the AndroidView.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                // A transparent view background lets the page's own body background show through.
                setBackgroundColor(Color.TRANSPARENT)
                settings.javaScriptEnabled = false
                // With a null base URL the page has no origin of its own to resolve relative links
                // against.
                loadDataWithBaseURL(null, wrapped, "text/html", "utf-8", null)
            }
        },
        update = { it.loadDataWithBaseURL(null, wrapped, "text/html", "utf-8", null) },
    )
}

private val AI_NOTICE_BODY =
    "Sancho y Panza is powered by a generative artificial-intelligence model to help you track, " +
    "describe, and present your travels. Responses are AI-generated; please verify important " +
    "details and note that geographic attributions may occasionally be inaccurate."

private data class ChatMessage(val from: String, val text: String, val toolWidget: String? = null)

// Confirmation card for an applied configuration: status icon, title and value,
// plus an "on" switch badge when the configuration was applied successfully.
@Composable
private fun ConfigConfirmation(config: AppliedConfig) {
    val t = tokens()
    Surface(
        modifier = Modifier.widthIn(max = 320.dp),
        shape = RoundedCornerShape(t.radius.card),
        color = t.color.surface,
        border = BorderStroke(t.stroke.hairline, t.color.border)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = t.space.md, vertical = t.space.sm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // ok picks green with a check mark, and anything else picks red with a cross; the
            // switch badge below only appears when ok is true.
            Box(
                modifier = Modifier
                    .size(t.button.md)
                    .clip(CircleShape)
                    .background(if (config.ok) t.color.greenDim else t.color.redDim),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = if (config.ok) Icons.Rounded.Check else Icons.Rounded.Close,
                    contentDescription = null,
                    modifier = Modifier.size(t.icon.sm),
                    tint = if (config.ok) t.color.greenText else t.color.redText
                )
            }
            Spacer(Modifier.width(t.space.md))
            Column(modifier = Modifier.weight(1f)) {
                // The title is cut to one line and the value to two, so a long server value cannot
                // make the card grow without limit.
                Text(
                    text = config.title,
                    style = SanchoType.label,
                    color = t.color.fg,
                    maxLines = 1
                )
                Text(
                    text = config.value,
                    style = SanchoType.caption,
                    color = t.color.muted,
                    maxLines = 2
                )
            }
            // A failed config gets no switch, only the red cross and its text.
            if (config.ok) {
                Spacer(Modifier.width(t.space.sm))
                // Decorative switch drawn in its "on" state.
                Box(
                    modifier = Modifier
                        .size(width = 38.dp, height = 22.dp)
                        .clip(RoundedCornerShape(t.radius.pill))
                        .background(t.color.saffron),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    Box(
                        modifier = Modifier
                            .padding(2.dp)
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(t.color.onSaffron)
                    )
                }
            }
        }
    }
}

// Two small pill-shaped chip composables: one that runs an action and one that
// shows a starter prompt.

@Composable
private fun ActionChip(chip: AgentChip, onClick: () -> Unit) {
    val t = tokens()
    // Clip, background and border all use the same pill shape, and the padding comes after
    // squishClick so the whole padded pill takes taps.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(t.radius.pill))
            .background(t.color.saffronDim)
            .border(
                t.stroke.hairline,
                t.color.saffronText.copy(alpha = 0.25f),
                RoundedCornerShape(t.radius.pill),
            )
            .squishClick(onClick = onClick)
            .padding(horizontal = t.space.md, vertical = t.space.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Rounded.Bolt,
            contentDescription = null,
            modifier = Modifier.size(t.icon.sm),
            tint = t.color.saffronText,
        )
        Spacer(Modifier.width(t.space.xs))
        Text(
            text = chip.label,
            style = SanchoType.label,
            color = t.color.saffronText,
        )
    }
}

// Input row of the agent chat screen: a text field inside a rounded surface,
// followed by a round send button.
@Composable
private fun Composer(value: String, onChange: (String) -> Unit, onSend: () -> Unit, sending: Boolean) {
    val t = tokens()
    Row(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = t.space.sm, vertical = t.space.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Surface(
            modifier = Modifier.weight(1f),
            color = t.color.surface,
            shape = RoundedCornerShape(t.radius.sheet),
            border = BorderStroke(t.stroke.hairline, t.color.border),
        ) {
            Box(
                Modifier
                    .heightIn(min = t.button.lg)
                    .padding(horizontal = t.space.md, vertical = t.space.sm),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder is hidden as soon as any character is typed, spaces included,
                // even though spaces alone still leave sending disabled.
                if (value.isEmpty()) {
                    Text("Tell your agent what you need…", style = SanchoType.body, color = t.color.faint)
                }
                BasicTextField(
                    value = value,
                    onValueChange = onChange,
                    textStyle = SanchoType.body.copy(color = t.color.fg),
                    cursorBrush = SolidColor(t.color.saffron),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        Spacer(Modifier.width(t.space.sm))
        // Sending needs non-blank text and no pending reply, and both the button colour and its
        // click-enabled state follow this one value.
        val canSend = value.isNotBlank() && !sending
        Box(
            modifier = Modifier
                .size(t.button.lg)
                .clip(CircleShape)
                .background(if (canSend) t.color.saffron else t.color.surface2)
                .squishClick(enabled = canSend, onClick = { onSend() }),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.AutoMirrored.Rounded.Send, "Send", Modifier.size(t.icon.md),
                if (canSend) t.color.onSaffron else t.color.faint)
        }
    }
}

// Shows the voice overlay used while the app is listening: a full-screen tap
// target that closes it, a pulsing orb, a prompt line and a close button.
@Composable
private fun VoiceOverlay(onClose: () -> Unit) {
    val t = tokens()
    val infinite = rememberInfiniteTransition(label = "orb")
    val pulse by infinite.animateFloat(
        initialValue = 0.92f, targetValue = 1.08f,
        animationSpec = infiniteRepeatable(tween(1400), RepeatMode.Reverse), label = "pulse",
    )
    Box(
        modifier = Modifier.fillMaxSize().background(t.color.scrimStrong),
        contentAlignment = Alignment.Center,
    ) {
        Box(Modifier.fillMaxSize().squishClick(onClick = onClose))
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(t.space.lg)) {
            Box(
                modifier = Modifier.size((140 * pulse).dp).clip(CircleShape).background(t.color.saffron),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Rounded.GraphicEq, contentDescription = null, modifier = Modifier.size(t.icon.lg), tint = t.color.onSaffron)
            }
            Text("Listening…", style = SanchoType.display, color = t.color.onScrim)
            Text(
                "“Tell me how you want your orders set up.”",
                style = SanchoType.body, color = t.color.onScrim.copy(alpha = 0.8f),
                textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = t.space.xxl),
            )
            Spacer(Modifier.height(t.space.lg))
            Box(
                modifier = Modifier.size(t.button.lg).clip(CircleShape).background(t.color.elevated).squishClick(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Rounded.Close, contentDescription = "End", modifier = Modifier.size(t.icon.md), tint = t.color.fg) }
        }
    }
}

private fun readInput(input: MutableState<String>): String = input.value
private fun writeInput(input: MutableState<String>, value: String) { input.value = value }
private fun isThinking(thinking: MutableState<Boolean>): Boolean = thinking.value
private fun setThinking(thinking: MutableState<Boolean>, value: Boolean) { thinking.value = value }
/**
 * buildScreen uses these two to read and flip the shared building flag.
 */
private fun setBuilding(building: MutableState<Boolean>, value: Boolean) { building.value = value }
private fun isBuilding(building: MutableState<Boolean>): Boolean = building.value
/**
 * These write the progress label that BuildingCard shows while a build is running.
 */
internal fun readBuildLabel(buildLabel: MutableState<String>): String = buildLabel.value
internal fun writeBuildLabel(buildLabel: MutableState<String>, value: String) { buildLabel.value = value }
private fun readEmailLink(emailLink: MutableState<String?>): String? = emailLink.value
private fun writeEmailLink(emailLink: MutableState<String?>, value: String?) { emailLink.value = value }
private fun isVoiceOpen(voiceOpen: MutableState<Boolean>): Boolean = voiceOpen.value
internal fun setVoiceOpen(voiceOpen: MutableState<Boolean>, value: Boolean) { voiceOpen.value = value }
/**
 * applyAction uses writeToast to show its failure message through the screen's toast state.
 */
private fun readToast(toast: MutableState<String?>): String? = toast.value
private fun writeToast(toast: MutableState<String?>, value: String?) { toast.value = value }

// The chat so far as the agent endpoint takes it: user and assistant turns only. The history
// already ends with the owner's message, so content is not sent twice.
private fun List<ChatTurn>.history() = filter { it.role == "user" || it.role == "assistant" }.map { AgentChatMsg(it.role, it.text) }

/**
 * Only the turns are sent; since send has already added the user turn, content reaches the agent
 * as the last entry of that history.
 */
private suspend fun SanchoRepository.aiChatAgent(turns: List<ChatTurn>, agent: String, content: String) =
    agentChat(agent, turns.history())

// Asks the agent to confirm, as itself, what it will set up from what the owner said on the call.
private suspend fun SanchoRepository.aiFinalizeAgent(turns: List<ChatTurn>, agent: String, configJson: String) =
    agentChat(agent, turns.history() + AgentChatMsg("user", "The owner just told you by voice: $configJson\n\nReply as their agent: one short line confirming what you'll set up."))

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
    if (text.isBlank() || isThinking(thinking)) return
    turns.add(ChatTurn(role = "user", text = text.trim()))
    writeInput(input, "")
    setThinking(thinking, true)
    scope.launch {
        // Only user and assistant turns are sent back as conversation history.
        val history = turns
            .filter { it.role == "user" || it.role == "assistant" }
            .map { AgentChatMsg(it.role, it.text) }
        val reply = runCatching { repo.agentChat(agent, history) }.getOrNull()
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

/**
 * Adds a notice turn, turns on the building card, then asks the repository for widget HTML while a
 * child coroutine cycles the card's label. The result becomes a turn with widgetHtml, which
 * AssistantBubble shows in the phone frame, or a failure line.
 */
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
    // A build already in progress makes any further build_screen taps return here, so only one
    // build runs at a time.
    if (isBuilding(building)) return
    // The notice turn is added at once, before the request, so the owner sees a reply while the
    // build runs.
    turns.add(ChatTurn("assistant", "Building that for you now — give me a few seconds…"))
    setBuilding(building, true)
    scope.launch {
        // The labels cycle in this order; with the 2000 ms delay, a build that takes 7 seconds
        // shows Sketching, Wiring, Tailoring and then Polishing.
        val steps = listOf(
            "Sketching the layout…",
            "Wiring in your products…",
            "Tailoring it to your business…",
            "Polishing the details…",
        )
        // Cycles the progress label until the build finishes.
        val tick = launch {
            // i keeps growing, and the modulo wraps it, so after the fourth label the cycle starts
            // again at the first (i = 4 gives step 0).
            var i = 0
            while (true) {
                // The first label is written before the first delay, so the start value of
                // buildLabel is replaced straight away.
                writeBuildLabel(buildLabel, steps[i % steps.size]); i++
                kotlinx.coroutines.delay(2000)
            }
        }
        // A thrown exception and a null result both end in the failure turn below.
        val html = runCatching { repo.buildWidget(agent, spec) }.getOrNull()
        // The ticker is stopped before the flag is cleared, so it cannot write the label again
        // after the card goes away.
        tick.cancel()
        setBuilding(building, false)
        if (html != null) {
            turns.add(ChatTurn("assistant", "Here's what I built for you — tell me what to change and I'll rebuild it.", widgetHtml = html))
            haptics.success()
        } else {
            turns.add(ChatTurn("assistant", "I couldn't build that just now — try again in a moment."))
        }
    }
}

/**
 * Sends the chip's kind, detail and label to the repository and turns the result into a config
 * card. No thinking state is shown while the request runs.
 */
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
        // A thrown error becomes null here, and a null result leads to the toast and not to a chat
        // turn.
        val r = runCatching { repo.agentAction(agent, chip.kind, chip.detail, chip.label) }.getOrNull()
        if (r != null) {
            // A blank title from the server falls back to the chip's own label, so the card always
            // has a heading.
            val title = r.title.ifBlank { chip.label }
            val applied = AppliedConfig(title, r.value, r.ok)
            // The turn has empty text on purpose, so AssistantBubble shows only the confirmation
            // card for it.
            turns.add(ChatTurn("assistant", "", applied = applied))
            if (r.ok) haptics.success()
        } else {
            // A failure adds no turn, so the conversation keeps no record of the failed action.
            writeToast(toast, "Couldn't do that just now — try again.")
        }
    }
}

// Animated "building" indicator: a pulsing saffron dot followed by a muted label.
@Composable
private fun BuildingCard(label: String) {
    val t = tokens()
    val infinite = rememberInfiniteTransition(label = "think")
    // Alpha runs from 0.3 to 1 over 700 ms and back again, so the dot pulses once every 1.4
    // seconds.
    val a by infinite.animateFloat(
        initialValue = 0.3f, targetValue = 1f,
        animationSpec = infiniteRepeatable(animation = tween(700), repeatMode = RepeatMode.Reverse),
        label = "a",
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The dot's size comes from the small spacing token, so it changes with the theme spacing
        // and has no fixed dp value.
        Box(Modifier.size(t.space.sm)
            .alpha(a).clip(CircleShape).background(t.color.saffron))
        Spacer(Modifier.width(t.space.xs))
        Text(label, color = t.color.muted, style = SanchoType.labelSm)
    }
}

// One turn of the Rocoto chat; widget HTML and applied settings are optional.
private data class ChatTurn(
    val role: String,
    val text: String,
    val chips: List<AgentChip> = emptyList(),
    val widgetHtml: String? = null,
    val applied: AppliedConfig? = null,
)
