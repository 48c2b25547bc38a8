package com.telvabex.app.ui.agents

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvabex.app.data.DispatchSettingsDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

@Composable
fun AgentSettingsScreen(
    agentId: String,
    onBack: () -> Unit,
    onCustomizeChat: () -> Unit = {},
) {
    val t = tokens()
    val scope = rememberCoroutineScope()
    val haptics = rememberHaptics()
    var s by remember { mutableStateOf(DispatchSettingsDto()) }
    // The Excel toggle lives only in this screen and is not part of the saved settings. It starts
    // on every time the screen is opened.
    var excelOn by remember { mutableStateOf(true) }
    var sending by remember { mutableStateOf(false) }
    var sendNote by remember { mutableStateOf<String?>(null) }
    var sendOk by remember { mutableStateOf<Boolean?>(null) }
    var connecting by remember { mutableStateOf<Integration?>(null) }
    // Connected integrations are tracked only here and start empty on each visit. Adding an id
    // that is already there has no effect, because this is a set.
    var connected by remember { mutableStateOf<Set<String>>(emptySet()) }
    var showInventory by remember { mutableStateOf(false) }
    var showEmailLink by remember { mutableStateOf(false) }

    // Load the saved settings; keep the defaults if that fails
    LaunchedEffect(Unit) {
        try {
            // If loading throws, s keeps the DispatchSettingsDto defaults, and the screen still
            // works with those.
            s = SanchoRepository.getInstance().orderSettings()
        } catch (e: Exception) {
        }
    }

    // Updates the screen at once, then stores the settings in the background. A failed save is
    // dropped by runCatching, and the screen keeps showing the new value anyway.
    fun save(next: DispatchSettingsDto) {
        s = next
        scope.launch { runCatching { SanchoRepository.getInstance().saveOrderSettings(next) } }
    }

    // Children of this Box stack in order. The connect sheet, the product screen and the email
    // link sheet are drawn in turn above the settings column.
    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxSize()
                .background(t.color.bg),
        ) {
            // ── Sticky header ──────────────────────────────────────────
            Surface(color = t.color.surface, shadowElevation = t.elevation.hairline) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .height(56.dp)
                        .padding(horizontal = t.space.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The back target is clipped to a circle, so the press effect fits the round
                    // button.
                    Box(
                        Modifier.size(t.button.md).clip(CircleShape).squishClick(onClick = onBack),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.AutoMirrored.Rounded.ArrowBack,
                            contentDescription = "Back",
                            tint = t.color.fg,
                            modifier = Modifier.size(t.icon.md),
                        )
                    }
                    // Keeps a small gap between the back button and the title.
                    Spacer(Modifier.width(t.space.xs))
                    Text("Rocoto", color = t.color.fg, style = SanchoType.title)
                }
            }

            // ── Scrollable body ──
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = t.space.lg)
                    .padding(top = t.space.lg, bottom = t.space.huge),
                verticalArrangement = Arrangement.spacedBy(t.space.xl),
            ) {
                // These come before the settings sections, and their order here is the order on
                // screen.
                AgentIdentityHeader()
                OrdersGoalLayer()
                CustomizeChatCard(onCustomizeChat)

                // ── How Rocoto talks ──────────────────────────────────
                HowRocotoTalks(
                    vibe = s.vibe,
                    house_style = s.house_style,
                    onVibe = { v ->
                        save(s.copy(vibe = v))
                        haptics.tick()
                    },
                    onHouseStyle = { v ->
                        save(s.copy(house_style = v))
                    },
                )

                // ── Post to your software ─────────────────────────────
                SectionBlock(
                    title = "Post to your software",
                    subtitle = "Approved orders are pushed straight into your accounting software. " +
                        "Connect one or more — the agent keeps your books in sync.",
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(t.space.sm)) {
                        // Cards appear in the order of Integration.all. Each tap sets the
                        // integration that the sheet below opens for.
                        Integration.all.forEach { integ ->
                            IntegrationCard(
                                integ,
                                connected = integ.id in connected,
                                onClick = { connecting = integ },
                            )
                        }
                    }
                }

                // ── Excel export ──────────────────────────────────────
                SectionBlock(
                    title = "Excel export",
                    subtitle = "Get a clean spreadsheet by email — on its own, " +
                        "or alongside a live connection above.",
                    trailing = {
                        PillToggle(excelOn, onToggle = {
                            excelOn = !excelOn
                            haptics.tick()
                        })
                    },
                ) {
                    // Hiding the Excel section only collapses it. The recipient, filename and
                    // pattern stay in s and are still saved and sent.
                    AnimatedVisibility(
                        visible = excelOn,
                        enter = fadeIn() + expandVertically(),
                        exit = fadeOut() + shrinkVertically(),
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(t.space.md)) {
                            // Recipient
                            FieldCard {
                                TextField(
                                    value = s.recipient_email,
                                    onValueChange = { s = s.copy(recipient_email = it) },
                                    leading = {
                                        Icon(
                                            Icons.Rounded.Email,
                                            null,
                                            tint = t.color.fgFaint,
                                            modifier = Modifier.size(t.icon.md),
                                        )
                                    },
                                    placeholder = { Text("you@restaurant.example", color = t.color.fgDim) },
                                    keyboardType = KeyboardType.Email,
                                )
                            }

                            // Filename + date format
                            FieldCard {
                                Column(verticalArrangement = Arrangement.spacedBy(t.space.md)) {
                                    Text(
                                        "Filename",
                                        color = t.color.fgDim,
                                        style = SanchoType.bodyMedium.copy(fontWeight = FontWeight.Medium),
                                    )
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    ) {
                                        TextField(
                                            value = s.filename_prefix,
                                            onValueChange = { v -> s = s.copy(filename_prefix = v.replace(" ", "_")) },
                                            modifier = Modifier.weight(1f),
                                            placeholder = { Text("bistro_order", color = t.color.fgDim) },
                                        )
                                        // This suffix is fixed text. It does not follow the date
                                        // pattern chosen below.
                                        Text(
                                            "_YYYY-MM-DD.xlsx",
                                            color = t.color.fgFaint,
                                            style = SanchoType.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                                        )
                                    }
                                    Text(
                                        "Date format",
                                        color = t.color.fgDim,
                                        style = SanchoType.bodyMedium.copy(fontWeight = FontWeight.Medium),
                                    )
                                    // Date format choices, each previewed with today's date
                                    Column(
                                        Modifier
                                            .fillMaxWidth()
                                            .background(t.color.bg, t.shape.lg)
                                            .border(0.5.dp, t.color.hairline, t.shape.lg)
                                            .padding(1.dp),
                                        verticalArrangement = Arrangement.spacedBy(1.dp),
                                    ) {
                                        // A pattern is highlighted only when the stored pattern
                                        // equals one of these three strings exactly. Any other
                                        // stored value leaves all three unselected.
                                        listOf("yyyy-MM-dd", "dd-MM-yyyy", "MM-dd-yyyy").forEachIndexed { i, pat ->
                                            val sel = s.filename_date_pattern == pat
                                            Row(
                                                Modifier
                                                    .fillMaxWidth()
                                                    .clip(t.shape.sm)
                                                    .clickable { s = s.copy(filename_date_pattern = pat) }
                                                    .padding(horizontal = t.space.md, vertical = t.space.sm),
                                                verticalAlignment = Alignment.CenterVertically,
                                                horizontalArrangement = Arrangement.SpaceBetween,
                                            ) {
                                                Text(
                                                    pat,
                                                    color = if (sel) t.color.fg else t.color.fgMuted,
                                                    style = SanchoType.bodyMedium,
                                                )
                                                // Each row previews its pattern with today's date in
                                                // the device's default time zone. The date is worked
                                                // out again on every recomposition.
                                                Text(
                                                    LocalDate.now().format(DateTimeFormatter.ofPattern(pat)),
                                                    color = if (sel) t.color.fgMuted else t.color.fgDim,
                                                    style = SanchoType.bodySmall,
                                                )
                                            }
                                        }
                                    }
                                }
                            }

                            // Mail Me Queue
                            FramedCard(shape = t.shape.lg, background = t.color.surface) {
                                Column(
                                    Modifier.padding(20.dp),
                                    verticalArrangement = Arrangement.spacedBy(t.space.md),
                                ) {
                                    Text(
                                        "Send orders Excel",
                                        color = t.color.fgMuted,
                                        style = SanchoType.bodyMedium.copy(fontWeight = FontWeight.Medium),
                                    )
                                    Text(
                                        "Send the approved queue as an Excel file right now. " +
                                            "The daily auto-export keeps running on its own schedule.",
                                        color = t.color.fgDim,
                                        style = SanchoType.bodySmall.copy(lineHeight = 18.sp),
                                    )
                                    // Disabled while a send is running, so repeated taps cannot
                                    // start overlapping sends.
                                    Button(
                                        onClick = {
                                            sending = true; sendNote = null; sendOk = null
                                            scope.launch {
                                                // The finally block always clears sending, so the
                                                // button comes back after success, a reported error
                                                // or an exception.
                                                try {
                                                    // Text edits to the recipient, filename prefix and
                                                    // date pattern only change local state, so the
                                                    // current settings are saved first. The send then
                                                    // uses what is on screen, not what was last stored.
                                                    SanchoRepository.getInstance().saveOrderSettings(s)
                                                    val res = SanchoRepository.getInstance().sendQueueNow()
                                                    sendOk = res.ok
                                                    // Two result fields are used. res.ok picks the icon
                                                    // and colour, and res.sent picks the message. When
                                                    // nothing was sent, the server's error text is
                                                    // shown, or a hint about the recipient email if
                                                    // there is none.
                                                    sendNote = if (res.sent) "Queued — check your inbox shortly."
                                                    else res.error ?: "Couldn't send — check your recipient email above."
                                                } catch (e: Exception) {
                                                    // Any exception, including a failed save just above,
                                                    // is shown as a failure. The exception message is
                                                    // used, with a fixed fallback when it is null.
                                                    sendOk = false; sendNote = e.message ?: "Could not reach the server."
                                                } finally { sending = false }
                                            }
                                        },
                                        enabled = !sending,
                                        shape = t.shape.lg,
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = t.color.fg,
                                            contentColor = t.color.onAccent,
                                        ),
                                        modifier = Modifier.fillMaxWidth(),
                                    ) {
                                        if (sending) {
                                            CircularProgressIndicator(
                                                color = t.color.onAccent,
                                                strokeWidth = 2.dp,
                                                modifier = Modifier.size(t.icon.sm),
                                            )
                                            Spacer(Modifier.width(8.dp))
                                            Text("Sending…", style = SanchoType.bodyMedium.copy(fontWeight = FontWeight.SemiBold))
                                        } else {
                                            Text("Mail me the queue", style = SanchoType.bodyMedium.copy(fontWeight = FontWeight.SemiBold))
                                        }
                                    }
                                    sendNote?.let { note ->
                                        val ok = sendOk ?: false
                                        Row(
                                            verticalAlignment = Alignment.CenterVertically,
                                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                                        ) {
                                            Icon(
                                                if (ok) Icons.Rounded.CheckCircle else Icons.Rounded.ErrorOutline,
                                                null,
                                                tint = if (ok) t.color.sage else t.color.fgDim,
                                                modifier = Modifier.size(t.icon.md),
                                            )
                                            Text(
                                                note,
                                                color = t.color.fgDim,
                                                style = SanchoType.bodySmall,
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // ── Your products ─────────────────────────────────────
                SectionBlock(
                    title = "Your products",
                    subtitle = "The SKUs Rocoto grounds every order against — " +
                        "so it recognises each line by name and price.",
                ) {
                    InventoryCard(onClick = { showInventory = true })
                }
            }
        }

        // The connect sheet is shown while an integration is being connected. Dismissing clears it
        // without changes, and connecting records the id before closing.
        connecting?.let { integ ->
            ConnectSheet(
                integ,
                onDismiss = { connecting = null },
                onConnect = {
                    connected = connected + integ.id
                    connecting = null
                    haptics.success()
                },
            )
        }

        // Full-screen product list
        AnimatedVisibility(
            visible = showInventory,
            enter = slideInVertically(animationSpec = t.motion.standardOf(), initialOffsetY = { it }),
            exit = slideOutVertically(animationSpec = t.motion.snappyOf(), targetOffsetY = { it }),
        ) {
            // Asking for the email link opens the sheet without closing the product screen. The
            // sheet is declared later, so it draws on top.
            InventoryScreen(
                onBack = { showInventory = false },
                onEmailLink = {
                    showEmailLink = true
                },
            )
        }

        // The sheet gets the recipient currently on screen, which may include edits not yet saved.
        if (showEmailLink) {
            EmailLinkSheet(
                recipient = s.recipient_email,
                onDismiss = { showEmailLink = false },
            )
        }
    }
}
