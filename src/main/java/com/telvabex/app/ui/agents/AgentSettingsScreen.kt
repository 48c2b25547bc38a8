/*
 * Renders the agent settings screen in Jetpack Compose, along with the small controls that it and
 * other settings screens build on. AgentSettingsScreen holds the dispatch settings in local state
 * and loads them once from the repository singleton. It passes values and callbacks down to
 * stateless sections such as the tone picker, the integration cards and the Excel export fields.
 * Tone edits are stored at once through save, but the recipient, filename and date format change
 * only local state until the send button writes the whole settings object before dispatching. The
 * connect dialog, product list and email link sheet are composed after the scrolling column in the
 * same root Box, so they draw on top of it. The internal pickers (CadenceDropdown, TimeWheel,
 * Stepper, ExportColumnsEditor) report changes through callbacks and hold no settings of their
 * own.
 */
package com.telvabex.app.ui.agents

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.CloudUpload
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material.icons.rounded.Send
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.telvabex.app.R
import com.telvabex.app.data.DispatchSettingsDto
import com.telvabex.app.data.ExcelColumnDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.agents.feature.Kicker
import com.telvabex.app.ui.agents.feature.KitCard
import com.telvabex.app.ui.agents.feature.RecommendationCard
import com.telvabex.app.ui.agents.feature.ScheduledTasksCard
import com.telvabex.app.ui.agents.feature.agentAccent
import com.telvabex.app.ui.agents.feature.rememberAgentWorkbench
import com.telvabex.app.ui.components.SIcon
import com.telvabex.app.ui.components.kit.SectionLabel
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.ColorTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.rememberHaptics
import com.telvabex.app.ui.theme.tokens
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.ranges.IntRange
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Fixed lists that the agent settings UI reads: tone presets, send cadences, export field
// labels and the standard spreadsheet columns.

private val VIBES = listOf(
    Triple("warm", "Warm & personal", "Friendly, uses the customer's name, a human touch."),
    Triple("brief", "Short & direct", "Minimal words — confirms the essentials, nothing more."),
    Triple("formal", "Formal", "Polite and professional. Usted, no slang."),
    Triple("playful", "Playful", "Light, a little character, the odd emoji."),
    Triple("custom", "Custom", "Follow only the house style you write below."),
)

// Send cadence key to (title, description).
private val CADENCES = listOf(
    "each_order" to ("Each order" to "An Excel for every order you approve"),
    "every_n" to ("Every N orders" to "Batch and send after a set number"),
    "scheduled" to ("At a set time" to "The whole day together, once daily"),
    "manual_only" to ("Manual only" to "Nothing automatic — use Send now")
)

// Export field key to its display label.
private val EXPORT_FIELDS = listOf(
    "fecha" to "Date",
    "cliente" to "Customer",
    "producto" to "Product",
    "cantidad" to "Qty",
    "unidad" to "Unit",
    "precio" to "Price",
    "nota" to "Note"
)

/**
 * Holds the header, field key and position for each of the six default spreadsheet columns.
 * ExportColumnsEditor commits this list when the user taps Customise on an empty layout. Every
 * field key here also appears in EXPORT_FIELDS, so the field chips in ColumnEditRow show the right
 * selection. The list has no note column, although EXPORT_FIELDS offers one.
 */
private val STANDARD_COLUMNS = listOf(
    ExcelColumnDto("Fecha", "fecha", 0),
    ExcelColumnDto("Cliente", "cliente", 1),
    ExcelColumnDto("Producto", "producto", 2),
    ExcelColumnDto("Cantidad", "cantidad", 3),
    ExcelColumnDto("Unidad", "unidad", 4),
    ExcelColumnDto("Precio", "precio", 5),
)

/**
 * Stateful root of the settings screen. onBack is wired only to the header's back button.
 * onCustomizeChat defaults to a lambda that does nothing, so the customise card still reacts to
 * taps but has no effect unless a caller supplies a handler.
 */
@Composable
fun AgentSettingsScreen(
    agentId: String,
    onBack: () -> Unit,
    onCustomizeChat: () -> Unit = {},
) {
    val t = tokens()
    val scope = rememberCoroutineScope()
    val haptics = rememberHaptics()
    // Holds the whole dispatch settings object, starting from the DispatchSettingsDto defaults
    // until the load below replaces it. Every section reads from this one value. Edits replace it
    // with copy(...) instead of changing a field in place, so the state holder sees a new value
    // and its readers recompose.
    var s by remember { mutableStateOf(DispatchSettingsDto()) }
    // Shows or hides the Excel export block. It is not part of the settings object and is never
    // sent to the repository, so it goes back to true each time the screen enters composition.
    var excelOn by remember { mutableStateOf(true) }
    // Tracks the manual send. sending disables the button and swaps in a spinner, sendNote is the
    // message shown under the button, and sendOk picks that message's icon. The note and the flag
    // are reset to null at the start of each send, so the previous result disappears until the new
    // one arrives.
    var sending by remember { mutableStateOf(false) }
    var sendNote by remember { mutableStateOf<String?>(null) }
    var sendOk by remember { mutableStateOf<Boolean?>(null) }
    // Holds the integration whose connect dialog is open, or null when no dialog is open.
    // connected holds the ids confirmed in that dialog. Both live only in this composition, so
    // confirmed integrations show as unconnected again after the screen leaves and comes back.
    var connecting by remember { mutableStateOf<Integration?>(null) }
    var connected by remember { mutableStateOf<Set<String>>(emptySet()) }
    // Flags for the overlays. The product list slides over the whole screen, and the email link
    // sheet is opened from inside that list. The sheet has its own flag, so it stays open
    // independently of the product list.
    var showInventory by remember { mutableStateOf(false) }
    var showEmailLink by remember { mutableStateOf(false) }

    // Load the saved settings; keep the defaults if that fails
    LaunchedEffect(Unit) {
        try {
            // Writing s recomposes every section with the stored values. The empty catch means a
            // failed load shows the user no message.
            s = SanchoRepository.getInstance().orderSettings()
        } catch (e: Exception) {
        }
    }

    // Optimistic save used by the tone controls. It updates the local state first, so the UI
    // responds without waiting, then sends the same object to the repository in a coroutine.
    // runCatching swallows any failure, so the screen keeps the new value even if storing it
    // failed, and the repository's result is never read back. The coroutine runs in the scope from
    // rememberCoroutineScope, so a save still in flight is cancelled when the screen leaves
    // composition.
    fun save(next: DispatchSettingsDto) {
        s = next
        scope.launch { runCatching { SanchoRepository.getInstance().setOrderSettings(next) } }
    }

    // The root Box stacks its children in order: first the scrolling content, then the overlays.
    // Later children draw above earlier ones, so moving the overlays before the Column would hide
    // them beneath it.
    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxSize()
                .background(t.color.bg),
        ) {
            // ── Sticky header ──────────────────────────────────────────
            Surface(color = t.color.surface, shadowElevation = t.elevation.hairline) {
                // statusBarsPadding comes before height, so the 56dp row sits below the status bar
                // inset instead of being squeezed into it. The total header height is therefore
                // the inset plus 56dp.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .height(56.dp)
                        .padding(horizontal = t.space.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier.size(t.button.md).clip(CircleShape).squishClick(onClick = onBack),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The AutoMirrored arrow flips automatically in right-to-left layouts, so
                        // it keeps pointing back.
                        Icon(
                            Icons.AutoMirrored.Rounded.ArrowBack,
                            contentDescription = "Back",
                            tint = t.color.fg,
                            modifier = Modifier.size(t.icon.md),
                        )
                    }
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
                // The sections render top to bottom in this order with xl spacing between them.
                // The whole column scrolls as one, and the large bottom padding keeps the last
                // card clear of the screen edge when scrolled to the end.
                AgentIdentityHeader()
                OrdersGoalLayer()
                CustomizeChatCard(onCustomizeChat)

                // ── How Rocoto talks ──────────────────────────────────
                HowRocotoTalks(
                    vibe = s.vibe,
                    houseStyle = s.house_style,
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
                    label = "Post to your software",
                    hint = "Approved orders are pushed straight into your accounting software. " +
                        "Connect one or more — the agent keeps your books in sync.",
                ) {
                    // Draws one card per entry in Integration.all, in list order. The connected
                    // flag comes from the in-memory id set. A tap sets connecting, which opens the
                    // dialog below, but IntegrationCard drops the click handler for gated entries.
                    Column(verticalArrangement = Arrangement.spacedBy(t.space.sm)) {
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
                    label = "Excel export",
                    hint = "Get a clean spreadsheet by email — on its own, " +
                        "or alongside a live connection above.",
                    trailing = {
                        PillToggle(excelOn, onToggle = {
                            excelOn = !excelOn
                            haptics.tick()
                        })
                    },
                ) {
                    // The export block fades and expands in with excelOn. While it is hidden its
                    // fields leave composition. Their text survives in s because these text fields
                    // keep no state of their own.
                    AnimatedVisibility(
                        visible = excelOn,
                        enter = fadeIn() + expandVertically(),
                        exit = fadeOut() + shrinkVertically(),
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(t.space.md)) {
                            // Recipient
                            FieldCard {
                                // Edits to the recipient update only the local s. Nothing is
                                // stored until the send button below writes s to the repository,
                                // so leaving the screen without sending loses the change. The
                                // email link sheet, however, reads this local value.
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
                                        // Spaces become underscores on every keystroke, so "my
                                        // shop" is stored as "my_shop"; all other characters pass
                                        // through unchanged. Like the recipient, the prefix stays
                                        // local until the send button writes s.
                                        TextField(
                                            value = s.filename_prefix,
                                            onValueChange = { v -> s = s.copy(filename_prefix = v.replace(" ", "_")) },
                                            modifier = Modifier.weight(1f),
                                            placeholder = { Text("bistro_order", color = t.color.fgDim) },
                                        )
                                        // A fixed hint placed beside the prefix. It is plain text
                                        // and does not change with the date format chosen below.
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
                                        // Three fixed patterns. A row is highlighted only when the
                                        // stored pattern equals one of them exactly, so a stored
                                        // value outside this list leaves every row plain. Tapping
                                        // a row writes the pattern to the local s without calling
                                        // the repository.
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
                                                // Formats the device's current date with the row's
                                                // own pattern each time this row recomposes, so
                                                // every option previews itself. All three patterns
                                                // contain only numeric fields and dashes.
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
                                // FramedCard adds no padding of its own, so this Column supplies
                                // the 20dp inset around the title, the text and the button.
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
                                    // The button is disabled while a send runs, which stops a
                                    // second tap from starting an overlapping send.
                                    Button(
                                        onClick = {
                                            sending = true; sendNote = null; sendOk = null
                                            scope.launch {
                                                try {
                                                    // Stores the current s before dispatching, so any
                                                    // recipient, filename or date format edits made on
                                                    // this screen reach the repository first. If storing
                                                    // throws, dispatchNow is never reached and the catch
                                                    // below reports the error.
                                                    SanchoRepository.getInstance().setOrderSettings(s)
                                                    val res = SanchoRepository.getInstance().dispatchNow()
                                                    // ok alone decides the icon and sent alone decides
                                                    // the text. When sent is false, the server's error
                                                    // text is shown, or a prompt to check the recipient
                                                    // if that text is blank.
                                                    sendOk = res.ok
                                                    sendNote = if (res.sent) "Queued — check your inbox shortly."
                                                    else res.error.ifBlank { "Couldn't send — check your recipient email above." }
                                                } catch (e: Exception) {
                                                    // Any exception, such as a failed network call,
                                                    // marks the send as failed. Its message is shown as
                                                    // is, and the generic line is used only when the
                                                    // message is null. The finally block clears sending
                                                    // on every path, so the button enables again.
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
                                        // While the request is in flight, the button shows a small
                                        // spinner in the on-accent colour followed by the sending
                                        // label; otherwise it shows the idle label.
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
                                    // The note row appears only after a send has produced a
                                    // message. A null sendOk counts as a failure here and gets the
                                    // error icon.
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
                    label = "Your products",
                    hint = "The SKUs Rocoto grounds every order against — " +
                        "so it recognises each line by name and price.",
                ) {
                    // Tapping the inventory card only raises the flag; the product list itself is
                    // composed as an overlay at the bottom of the root Box.
                    InventoryCard(onClick = { showInventory = true })
                }
            }
        }

        // The dialog shows while connecting is set. Confirming adds the id to connected, which
        // builds a new Set so the state change is seen, then closes the dialog and plays the
        // success haptic. Dismissing only clears connecting. Confirming an id already in the set
        // leaves the set unchanged.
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
            // The product list slides up from a starting offset equal to its own full height, so
            // it begins just off the bottom edge, and it leaves the same way. onEmailLink opens
            // the sheet without closing this list, so the sheet draws above both.
            InventoryScreen(
                onBack = { showInventory = false },
                onEmailLink = {
                    showEmailLink = true
                },
            )
        }

        // Composed last, so it draws above the product list. It receives the current local
        // recipient, including an edit that has not been sent yet.
        if (showEmailLink) {
            EmailLinkSheet(
                recipient = s.recipient_email,
                onDismiss = { showEmailLink = false },
            )
        }
    }
}

    /**
     * Top-level accessors over MutableState holders. Each getter returns the holder's current
     * value and each setter writes it, which recomposes anything that read that holder during
     * composition. The holder is passed in as a parameter, so these functions keep no state
     * themselves.
     */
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
    private fun setConnecting(connecting: MutableState<Integration?>, value: Integration?) { connecting.value = value }

    private fun getConnected(connected: MutableState<Set<String>>) = connected.value
    private fun setConnected(connected: MutableState<Set<String>>, value: Set<String>) { connected.value = value }
    private fun getShowInventory(showInventory: MutableState<Boolean>) = showInventory.value
    fun setShowInventory(showInventory: MutableState<Boolean>, value: Boolean) { showInventory.value = value }
    private fun getShowEmailLink(showEmailLink: MutableState<Boolean>) = showEmailLink.value
    fun setShowEmailLink(showEmailLink: MutableState<Boolean>, value: Boolean) { showEmailLink.value = value }

    // Applies the new settings right away, then stores them and takes over what the repository returns.
    // Failures are ignored and the local value stays.
    internal fun saveSettings(scope: CoroutineScope, settings: MutableState<DispatchSettingsDto>, next: DispatchSettingsDto) {
        // Writing first means the caller sees the change on the next frame, however long the
        // repository call below takes.
        setSettings(settings, next)
        scope.launch { try { setSettings(settings, SanchoRepository.getInstance().setOrderSettings(next)) } catch (_: Exception) {} }
    }

/**
 * Orders goal layer: refreshes the orders workbench, then shows the hero metric, up to three
 * operation stats, the auto-accept allow-list and the scheduled tasks card.
 */
@Composable
private fun OrdersGoalLayer() {
    val t = tokens()
    val accent = agentAccent("orders")
    // wb.refresh() is called from a LaunchedEffect keyed on Unit, so it runs once each time this
    // layer enters composition, not on every recomposition.
    val wb = rememberAgentWorkbench("orders")
    LaunchedEffect(Unit) { wb.refresh() }
    val m = wb.metrics

    Column(verticalArrangement = Arrangement.spacedBy(t.space.lg)) {
        KitCard(Modifier.fillMaxWidth()) {
            // Each hero text falls back to fixed copy when m or that field is null, so the card
            // keeps the same layout whether or not metrics are present.
            Kicker(m?.hero_label ?: "Avg review time", accent.base)
            Spacer(Modifier.height(t.space.sm))
            Text(
                m?.hero_value ?: "1m 40s",
                style = SanchoType.display.copy(
                    fontSize = 40.sp, fontWeight = FontWeight.Medium,
                    letterSpacing = (-1.4).sp, lineHeight = 44.sp,
                ),
                color = t.color.fg,
            )
            Spacer(Modifier.height(t.space.xs))
            Text(m?.hero_sub ?: "driving toward zero as trust grows", style = SanchoType.bodySm, color = t.color.muted)
            // Only the first three stats are shown, each in an equal-weight column. A null metrics
            // object or an empty list hides the row and the spacer above it. Example: five stats
            // give three columns, each about a third of the width minus the spacing.
            val ops = m?.ops ?: emptyList()
            if (ops.isNotEmpty()) {
                Spacer(Modifier.height(t.space.md))
                Row(horizontalArrangement = Arrangement.spacedBy(t.space.xl), verticalAlignment = Alignment.Top) {
                    ops.take(3).forEach { s ->
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                            Text(s.value, style = SanchoType.dataLg, color = accent.deep)
                            Text(s.label, style = SanchoType.caption, color = t.color.muted)
                        }
                    }
                }
            }
        }
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.base))
                .background(accent.dim)
                .padding(t.space.md),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                "As trust builds, the agent replies + accepts for you: “Order accepted by the AI assistant — any further comments come from the team.”",
                style = SanchoType.bodySm, color = accent.deep,
            )
        }
        // Collects recommendations of the three listed kinds. When none exist, the whole
        // allow-list block, kicker included, is left out. Otherwise the kicker shows the list's
        // size.
        val autoaccept = wb.recommendationsByKind("autoaccept", "asap", "qty")
        if (autoaccept.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.Top) {
                Kicker("Auto-accept allow-list · ${autoaccept.size} to confirm", accent.base)
                Spacer(Modifier.height(t.space.sm))
                Column(verticalArrangement = Arrangement.spacedBy(t.space.md)) {
                    // Each card's accept and dismiss go straight to the workbench with that card's
                    // recommendation; this layer keeps no copy of the list.
                    autoaccept.forEach { rec ->
                        RecommendationCard(rec, accent, onAccept = { wb.accept(rec) }, onDismiss = { wb.dismiss(rec) })
                    }
                }
            }
        }
        // The scheduled tasks card is shown in every case, after the allow-list, and gets the same
        // workbench and accent.
        ScheduledTasksCard(wb, accent)
    }
}

// Identity header of the agent settings: the icon badge, the title and description,
// and the active status pill.
@Composable
private fun AgentIdentityHeader() {
    val t = tokens()
    // Static content: nothing here reads the settings, and the Active pill is drawn without
    // checking any state.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.lg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(t.radius.card))
                .background(t.color.saffronDim),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Rounded.AutoAwesome, null, Modifier.size(t.icon.lg), tint = t.color.saffronText)
        }
        Spacer(Modifier.width(t.space.md))
        Column(Modifier.weight(1f)) {
            Text("Rocoto", style = SanchoType.heading, color = t.color.fg)
            Text(
                "Your order-taking employee — reads every message, shows you each order to review, then files it where you want.",
                style = SanchoType.bodySm,
                color = t.color.muted,
            )
        }
        Spacer(Modifier.width(t.space.sm))
        Row(
            Modifier
                .clip(RoundedCornerShape(t.radius.pill))
                .background(t.color.greenDim)
                .padding(horizontal = t.space.sm, vertical = t.space.xxs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(6.dp).clip(CircleShape).background(t.color.greenText))
            Spacer(Modifier.width(t.space.xs))
            Text("Active", style = SanchoType.labelSm, color = t.color.greenText)
        }
    }
}

// Tappable card with an icon, a heading and a body line,
// and trailing mic and chevron icons.
@Composable
private fun CustomizeChatCard(onClick: () -> Unit) {
    val t = tokens()
    // squishClick comes before padding in the chain, so the whole card, inner padding included,
    // responds to taps. The mic and chevron icons have no content description and are decorative.
    Row(verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.saffronDim)
            .border(t.stroke.hairline, t.color.saffronText.copy(alpha = 0.25f), RoundedCornerShape(t.radius.card))
            .squishClick(onClick = onClick).padding(t.space.lg),
    ) {
        Box(Modifier.size(48.dp).clip(RoundedCornerShape(t.radius.card)).background(t.color.saffron),
            contentAlignment = Alignment.Center) {
            Icon(Icons.Rounded.AutoAwesome, null, Modifier.size(t.icon.lg), tint = t.color.onSaffron)
        }
        Spacer(Modifier.width(t.space.md))
        Column(Modifier.weight(1f)) {
            Text("Customize your agent", style = SanchoType.heading, color = t.color.fg)
            Text("Just tell it what you need — by chat or voice. It sets the rest up below.",
                style = SanchoType.bodySm, color = t.color.muted)
        }
        Spacer(Modifier.width(t.space.sm))
        Icon(Icons.Rounded.Mic, null, Modifier.size(t.icon.md), tint = t.color.saffronText)
        Spacer(Modifier.width(t.space.xs))
        Icon(Icons.Rounded.ChevronRight, null, Modifier.size(t.icon.md), tint = t.color.saffronText)
    }
}

// The "How Rocoto talks" section: a vibe picker made of selectable rows,
// followed by a free-text house style field. A blank vibe falls back to "warm".
@Composable
private fun HowRocotoTalks(
    vibe: String,
    houseStyle: String,
    onVibe: (String) -> Unit,
    onHouseStyle: (String) -> Unit,
) {
    val t = tokens()
    // Treating a blank vibe as warm changes only what is highlighted; nothing is saved until the
    // user taps a row. A stored key that is not blank and matches no VIBES entry leaves every row
    // unhighlighted.
    val current = vibe.ifBlank { "warm" }
    SectionBlock(
        label = "How Rocoto talks",
        hint = "His vibe with your customers — set the tone once, or write exactly how he should sound.",
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(t.space.sm),
        ) {
            // Rows come from VIBES in list order. Tapping any row calls onVibe, even the one
            // already selected; in the screen, that saves the settings and plays a haptic tick.
            VIBES.forEach { (key, title, explainer) ->
                val isSelected = key == current
                // The selected row swaps to the tinted background, a thicker saffron border and a
                // filled check circle; other rows keep the plain surface and hairline border.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(t.radius.card))
                        .background(if (isSelected) t.color.saffronDim else t.color.surface)
                        .border(
                            if (isSelected) t.stroke.thick else t.stroke.hairline,
                            if (isSelected) t.color.saffron else t.color.border,
                            RoundedCornerShape(t.radius.card),
                        )
                        .squishClick { onVibe(key) }
                        .padding(t.space.md),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier
                            .size(t.icon.md)
                            .clip(CircleShape)
                            .background(if (isSelected) t.color.saffron else t.color.surface2)
                            .border(
                                t.stroke.hairline,
                                if (isSelected) Color.Transparent else t.color.border,
                                CircleShape,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (isSelected) {
                            Icon(
                                Icons.Rounded.Check,
                                contentDescription = null,
                                tint = t.color.onSaffron,
                                modifier = Modifier.size(t.icon.sm),
                            )
                        }
                    }
                    Spacer(Modifier.width(t.space.md))
                    Column(Modifier.weight(1f)) {
                        Text(
                            title,
                            color = if (isSelected) t.color.saffronText else t.color.fg,
                            style = SanchoType.label,
                        )
                        Text(explainer, color = t.color.muted, style = SanchoType.caption)
                    }
                }
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(t.space.xs)) {
            Text("House style", color = t.color.faint, style = SanchoType.labelSm)
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(t.radius.card))
                    .background(t.color.surface)
                    .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
                    .padding(horizontal = t.space.lg, vertical = t.space.md),
                contentAlignment = Alignment.TopStart,
            ) {
                // Placeholder drawn under the field while it is empty
                if (houseStyle.isBlank()) {
                    Text(
                        "e.g. Always greet by name. Never promise a delivery day — say \"lo confirmo\". Sign off \"un saludo\".",
                        color = t.color.faint,
                        style = SanchoType.bodySm,
                    )
                }
                // Every keystroke calls onHouseStyle, and the screen routes that through save, so
                // each character typed starts its own repository write. The field allows several
                // lines because singleLine is left at its default.
                BasicTextField(
                    value = houseStyle,
                    onValueChange = onHouseStyle,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = SanchoType.bodySm.copy(color = t.color.fg),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Text,
                    ),
                    cursorBrush = SolidColor(t.color.saffron),
                )
            }
        }
    }
}

/**
 * A bordered card section: a label row with an optional trailing slot,
 * an optional muted hint line, then the body.
 */
@Composable
private fun SectionBlock(
    label: String,
    hint: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    body: @Composable () -> Unit,
) {
    val t = tokens()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.lg),
        verticalArrangement = Arrangement.spacedBy(t.space.md),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label takes the remaining width, which pushes any trailing control to the right
            // edge. With no trailing slot, the label fills the row.
            SectionLabel(label, modifier = Modifier.weight(1f))
            trailing?.invoke()
        }
        if (hint != null) {
            Text(
                text = hint,
                color = t.color.muted,
                style = SanchoType.bodySm,
            )
        }
        // The body comes last, below the optional hint, and shares the column's md spacing.
        body()
    }
}

// Draws its content in a padded, rounded, tinted box that fills the available width.
@Composable
private fun FieldCard(content: @Composable () -> Unit) {
    val t = tokens()
    // Supplies the inner padding for inline fields such as the recipient and filename, which have
    // no frame of their own.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.base))
            .background(t.color.surface2)
            .padding(horizontal = t.space.lg, vertical = t.space.md),
        contentAlignment = Alignment.TopStart,
    ) { content() }
}

// A card with a hairline frame in the given shape and fill.
@Composable
private fun FramedCard(shape: Shape, background: Color, content: @Composable () -> Unit) {
    val t = tokens()
    // clip comes before background and border, so the fill stays inside the shape and the hairline
    // follows its outline.
    Box(Modifier.fillMaxWidth().clip(shape).background(background).border(t.stroke.hairline, t.color.border, shape)) { content() }
}

// A one-line text field without a frame of its own, for use inside a FieldCard. The placeholder
// shows while the value is empty.
@Composable
private fun TextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    leading: (@Composable () -> Unit)? = null,
    placeholder: @Composable () -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    val t = tokens()
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // Leading content gets a small gap after it. With no leading slot, the field starts at the
        // row's edge.
        if (leading != null) { leading(); Spacer(Modifier.width(t.space.sm)) }
        Box(Modifier.weight(1f)) {
            // The placeholder shows only for an empty string. It is drawn before the field, so the
            // text field's own layer sits over it in the same spot. Any character, even a space,
            // hides it.
            if (value.isEmpty()) placeholder()
            // singleLine keeps the input to one line. keyboardType only changes which soft
            // keyboard appears; it does not limit the characters accepted.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                singleLine = true,
                textStyle = SanchoType.bodyMedium.copy(color = t.color.fg),
                cursorBrush = SolidColor(t.color.saffron),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

// Integration card: bordered surface, logo or initial badge, name and blurb, and a status line.
@Composable
private fun IntegrationCard(
    integ: Integration,
    connected: Boolean,
    onClick: () -> Unit,
) {
    val t = tokens()
    // The border colour animates between green and the neutral border when connected changes,
    // while the border width switches at once.
    val borderColor by animateColorAsState(
        if (connected) t.color.green else t.color.border,
        animationSpec = t.motion.standardOf<Color>(),
        label = "integ-border",
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(
                if (connected) t.stroke.thick else t.stroke.hairline,
                borderColor,
                RoundedCornerShape(t.radius.card),
            )
            .let {
                // Gated cards are visibly locked ("Soon"); not tappable.
                if (integ.gated) it else it.squishClick { onClick() }
            }
            .padding(t.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Brand logo on a white chip where there is one; otherwise an ink initial.
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(t.radius.base))
                .background(
                    if (integ.logoRes != null) Color.White else integ.accent.copy(alpha = 0.14f),
                )
                .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.base)),
            contentAlignment = Alignment.Center,
        ) {
            // With a logo, the image is fitted inside the white chip. Without one, the first
            // letter of the name is shown upper-cased in the accent blended toward ink.
            // name.first() throws on an empty string, so every Integration needs a non-empty name.
            if (integ.logoRes != null) {
                Image(
                    painter = painterResource(integ.logoRes),
                    contentDescription = integ.name,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(t.space.xs),
                    contentScale = ContentScale.Fit,
                )
            } else {
                Text(
                    text = integ.name.first().uppercase(),
                    color = integ.accent.mixToInk(),
                    style = SanchoType.label.copy(fontWeight = FontWeight.SemiBold),
                )
            }
        }
        Spacer(Modifier.width(t.space.md))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = integ.name,
                    color = if (integ.gated) t.color.muted else t.color.fg,
                    style = SanchoType.label,
                )
            }
            Text(
                text = integ.blurb,
                color = t.color.faint,
                style = SanchoType.caption,
            )
        }
        Spacer(Modifier.width(t.space.sm))
        // Status order: connected is checked before gated, and only an entry that is neither shows
        // the Connect prompt. Every entry in Integration.all leaves gated at its default of true,
        // so as listed each card shows Soon and has no click handler.
        if (connected) {
            StatusChip(
                "Connected",
                t.color.greenText,
                t.color.greenDim,
                Icons.Rounded.CheckCircle,
            )
        } else if (integ.gated) {
            StatusChip("Soon", t.color.faint, t.color.surface2, Icons.Rounded.Lock)
        } else {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text("Connect", color = t.color.saffronText, style = SanchoType.label)
                Icon(
                    imageVector = Icons.Rounded.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(t.icon.md),
                    tint = t.color.saffronText,
                )
            }
        }
    }
}

// Reads the integration card's border colour from its state holder.
private fun integrationCardBorderColor(animatedColor: androidx.compose.runtime.State<Color>): Color =
    animatedColor.value

// A small pill with an icon and a label.
@Composable
private fun StatusChip(text: String, fg: Color, bg: Color, icon: ImageVector) {
    val t = tokens()
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(t.radius.pill))
            .background(bg)
            .padding(horizontal = t.space.sm, vertical = t.space.xxs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is fixed at 12dp instead of using an icon token, so it stays small next to the
        // small label style.
        Icon(icon, null, tint = fg, modifier = Modifier.size(12.dp))
        Spacer(Modifier.width(t.space.xxs))
        Text(text, style = SanchoType.labelSm, color = fg)
    }
}

/** Dialog that explains the connect steps for an integration and offers to connect it. */
@Composable
private fun ConnectSheet(integ: Integration, onDismiss: () -> Unit, onConnect: () -> Unit) {
    val t = tokens()
    // Dialog calls onDismissRequest on a back press or a tap outside, and here that only clears
    // the caller's connecting state. The dialog itself performs no connection work; both buttons
    // just call back.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.sheet))
                .background(t.color.elevated)
                .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.sheet))
                .padding(t.space.xl),
            verticalArrangement = Arrangement.spacedBy(t.space.lg),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The badge always shows the accent-tinted initial, even for entries that have a
                // logo.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(t.radius.base))
                        .background(integ.accent.copy(alpha = 0.14f))
                        .border(t.stroke.hairline, integ.accent.copy(alpha = 0.28f), RoundedCornerShape(t.radius.base)),
                    contentAlignment = Alignment.Center,
                ) { Text(integ.name.first().uppercase(), color = integ.accent.mixToInk(), style = SanchoType.heading) }
                Spacer(Modifier.width(t.space.md))
                Column(modifier = Modifier.weight(1f)) {
                    Text("Connect ${integ.name}", color = t.color.fg, style = SanchoType.heading)
                    Text(integ.blurb, color = t.color.muted, style = SanchoType.bodySm)
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(t.space.sm)) {
                // The step copy fills in the integration's name in each step; the numbers 1 to 3
                // are fixed.
                ConnectStep(1, "Sign in to ${integ.name}", "We open ${integ.name} so you authorise the link — your credentials never touch us.")
                ConnectStep(2, "Pick the company file", "Choose which set of books the agent should post approved orders into.")
                ConnectStep(3, "Done", "From then on, every order you approve lands in ${integ.name} automatically.")
            }
            Row(horizontalArrangement = Arrangement.spacedBy(t.space.sm), verticalAlignment = Alignment.Top) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(t.button.lg)
                        .clip(RoundedCornerShape(t.radius.pill))
                        .background(t.color.surface2)
                        .squishClick(onClick = { onDismiss() }),
                    contentAlignment = Alignment.Center,
                ) { Text("Not now", color = t.color.muted, style = SanchoType.label) }
                // Connect only invokes onConnect. In the screen, that records the id in the
                // in-memory connected set and closes the dialog.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(t.button.lg)
                        .clip(RoundedCornerShape(t.radius.pill))
                        .background(t.color.saffron)
                        .squishClick(onClick = { onConnect() }),
                    contentAlignment = Alignment.Center,
                ) { Text("Connect", color = t.color.onSaffron, style = SanchoType.label) }
            }
        }
    }
}

/**
 * A numbered row used by the connect dialog: n sits in a tinted 20dp circle, with the title and
 * body stacked beside it. Top alignment keeps the badge level with the title when the body wraps
 * onto more lines.
 */
@Composable

private fun ConnectStep(n: Int, title: String, body: String) {
    val t = tokens()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.base))
            .background(t.color.surface2)
            .padding(t.space.sm),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .size(20.dp)
                .clip(CircleShape)
                .background(t.color.turmeric.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) { Text(n.toString(), color = t.color.turmeric.mixToInk(), style = SanchoType.caption) }
        Spacer(Modifier.width(t.space.sm))
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = t.color.fg, style = SanchoType.bodyMd, fontWeight = FontWeight.SemiBold)
            Text(body, color = t.color.muted, style = SanchoType.caption)
        }
    }
}

// ——— Shared bits ——————————————————————————————————————

@Composable

private fun SectionCard(icon: String, title: String, hint: String? = null, content: @Composable () -> Unit) {
    // A card with a small dark icon tile before the title. The icon string goes straight to SIcon
    // at 12dp in cream, and the optional hint sits between the title row and the content.
    val t = tokens()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.lg),
        verticalArrangement = Arrangement.spacedBy(t.space.md),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .clip(RoundedCornerShape(t.radius.xs))
                    .background(t.color.ink),
                contentAlignment = Alignment.Center,
            ) { SIcon(icon, 12.dp, t.color.cream, 1.5f) }
            Spacer(Modifier.width(t.space.sm))
            Text(title, color = t.color.fg, style = SanchoType.heading)
        }
        if (hint != null) Text(hint, color = t.color.muted, style = SanchoType.bodySm)
        content()
    }
}

/**
 * A full-width hairline divider in the border colour at half opacity.
 */
@Composable

private fun Rule() {
    val t = tokens()
    Box(modifier = Modifier.fillMaxWidth().height(t.stroke.hairline).background(t.color.border.copy(alpha = 0.5f)))
}

// Pill-shaped toggle with an explicit accent colour.

@Composable

private fun Toggle(on: Boolean, accent: Color, onToggle: (Boolean) -> Unit) {
    val t = tokens()
    val bg = if (on) accent else t.color.surface2
    val borderColor = if (on) accent else t.color.borderStrong
    // The track is 36 by 18dp, and the 2dp padding leaves a 32 by 14dp area, so the 12dp knob sits
    // 1dp from the top and bottom. The knob jumps between CenterStart and CenterEnd without
    // animation. onToggle receives the new value, which is the negation of on.
    Box(
        modifier = Modifier
            .size(width = 36.dp, height = 18.dp)
            .squishClick(onClick = { onToggle(!on) })
            .clip(CircleShape)
            .background(bg)
            .border(t.stroke.hairline, borderColor, CircleShape)
            .padding(horizontal = 2.dp, vertical = 2.dp),
        contentAlignment = if (on) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        Box(
            modifier = Modifier
                .size(12.dp)
                .clip(CircleShape)
                .background(if (on) ColorTokens.Cream else t.color.muted),
        )
    }
}

/**
 * A tinted pill with the background at 10% and the border at 20% of tint. The optional prefix uses
 * the raw tint, and the label is blended toward ink for contrast.
 */
@Composable

private fun SmallChip(label: String, tint: Color, prefix: String? = null) {
    val t = tokens()
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(t.radius.pill))
            .background(tint.copy(alpha = 0.10f))
            .border(t.stroke.hairline, tint.copy(alpha = 0.20f), RoundedCornerShape(t.radius.pill))
            .padding(horizontal = 6.dp, vertical = 1.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        prefix?.let { Text(it, color = tint, style = SanchoType.caption); Spacer(Modifier.width(2.dp)) }
        Text(label, color = tint.mixToInk(), style = SanchoType.caption)
    }
}

private enum class AgentTone { OK, WARN, PAUSED }

/** Blends this colour 40% toward ink. */
private fun Color.mixToInk(): Color = lerp(this, ColorTokens.Ink, 0.4f)

// Identity helper for amounts that are already held in cents.

private fun Long.cents(): Long = this

/**
 * Pill-shaped toggle: a track whose colour animates with [on] and a round knob
 * that slides between its two ends.
 */
@Composable
private fun PillToggle(
    on: Boolean,
    onToggle: () -> Unit,
) {
    val t = tokens()
    val color = t.color

    val trackColor by animateColorAsState(
        targetValue = if (on) color.saffron else color.surface2,
        animationSpec = t.motion.standardOf(),
        label = "track",
    )
    // The knob is 22dp on a 44 by 26dp track. At 2dp it leaves 2dp on the left, and at 20dp it
    // ends at 42dp, leaving 2dp on the right. Vertically, (26 − 22) / 2 gives 2dp above and below.
    // The offset uses the snappy motion spec while the colour uses the standard one.
    val knobOffset by animateDpAsState(
        targetValue = if (on) 20.dp else 2.dp,
        animationSpec = t.motion.snappyOf(),
        label = "knob",
    )

    // onToggle takes no argument, so the caller flips its own state; the toggle just draws
    // whatever on it is given.
    Box(
        modifier =
            Modifier
                .width(44.dp)
                .height(26.dp)
                .clip(RoundedCornerShape(t.radius.pill))
                .background(trackColor)
                .border(
                    t.stroke.hairline,
                    if (on) Color.Transparent else t.color.border,
                    RoundedCornerShape(t.radius.pill),
                )
                .squishClick(onClick = { onToggle() }),
        contentAlignment = Alignment.CenterStart,
    ) {
        Box(
            modifier =
                Modifier
                    .padding(start = knobOffset)
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(if (on) t.color.onSaffron else t.color.surface),
        )
    }
}

// A row that shows the current cadence and, when opened, lists every cadence to pick from.
@Composable
internal fun CadenceDropdown(
    mode: String,
    onPick: (String) -> Unit,
) {
    val t = tokens()
    var open by remember { mutableStateOf(false) }
    // When mode matches no entry, the header shows the scheduled title ("At a set time"), yet no
    // row below gets the check, because each row compares its key against mode itself.
    val current = CADENCES.firstOrNull { it.first == mode }?.second ?: ("At a set time" to "")
    // The chevron rotates from 0 to 180 degrees as the menu opens, so it points up while the list
    // is showing.
    val chev by animateFloatAsState(
        if (open) 180f else 0f,
        t.motion.standardOf(),
        label = "chev",
    )
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(t.radius.card))
                .background(t.color.surface)
                .border(
                    if (open) t.stroke.thick else t.stroke.hairline,
                    if (open) t.color.saffron else t.color.border,
                    RoundedCornerShape(t.radius.card),
                )
                .squishClick { open = !open }
                .padding(horizontal = t.space.lg, vertical = t.space.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(t.button.md)
                    .clip(RoundedCornerShape(t.radius.base))
                    .background(t.color.saffronDim),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Rounded.Schedule, null, Modifier.size(t.icon.md), tint = t.color.saffronText)
            }
            Spacer(Modifier.width(t.space.md))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Cadence",
                    style = SanchoType.labelSm,
                    color = t.color.faint,
                )
                Text(current.first, style = SanchoType.label, color = t.color.fg)
            }
            Icon(
                Icons.Rounded.ExpandMore,
                null,
                Modifier.size(t.icon.md).rotate(chev),
                tint = t.color.muted,
            )
        }
        AnimatedVisibility(
            visible = open,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = t.space.sm)
                    .clip(RoundedCornerShape(t.radius.card))
                    .background(t.color.surface2)
                    .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card)),
            ) {
                CADENCES.forEachIndexed { i, p ->
                    val active = p.first == mode
                    // The click lambda is remembered per onPick and key, so a row does not get a
                    // new lambda on each recomposition. Picking calls onPick and then closes the
                    // menu. The header does not change on its own; it follows whatever mode the
                    // caller passes back.
                    val onClick = remember(onPick, p.first) { { onPick(p.first); open = false } }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .squishClick(onClick = onClick)
                            .padding(horizontal = t.space.lg, vertical = t.space.md),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                p.second.first,
                                style = SanchoType.label,
                                color = if (active) t.color.saffronText else t.color.fg,
                            )
                            Text(p.second.second, style = SanchoType.caption, color = t.color.muted)
                        }
                        if (active) Icon(
                            Icons.Rounded.Check, null, Modifier.size(t.icon.md), tint = t.color.saffronText,
                        )
                    }
                    // Dividers go between rows only, so four cadences give three. padding comes
                    // before background, so each line is inset from both sides by the large
                    // spacing.
                    if (i < CADENCES.lastIndex) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(1.dp)
                                .padding(horizontal = t.space.lg)
                                .background(t.color.border),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Edits a list of export columns without owning it. Every change builds a new list and hands it to
 * onChange, and the caller must pass that list back in for the rows to update. An empty list shows
 * the standard-columns summary; any other list shows one editable row per column followed by an
 * add row.
 */
@Composable
fun ExportColumnsEditor(columns: List<ExcelColumnDto>, onChange: (List<ExcelColumnDto>) -> Unit) {
    // Renumbers index to match each column's position on every commit, so moves and removals leave
    // no gaps or repeats. Example: moving the column at position 2 up removes it and reinserts it
    // at 1, then the indices are rewritten as 0, 1, 2 in the new order.
    fun commit(list: List<ExcelColumnDto>) = onChange(list.mapIndexed { idx, c -> c.copy(index = idx) })
    val t = tokens()
    Column(verticalArrangement = Arrangement.spacedBy(t.space.sm), horizontalAlignment = Alignment.Start) {
        // An empty list takes this branch, so removing the last column returns the editor to the
        // standard summary.
        if (columns.isEmpty()) {
            // No custom layout yet: show the standard columns with an option to customise
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(t.radius.card))
                    .background(t.color.surface)
                    .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
                    .padding(horizontal = t.space.lg, vertical = t.space.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(t.button.md)
                        .clip(RoundedCornerShape(t.radius.base))
                        .background(t.color.saffronDim),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Rounded.Description, null, Modifier.size(t.icon.md), tint = t.color.saffronText)
                }
                Spacer(Modifier.width(t.space.md))
                Column(Modifier.weight(1f)) {
                    Text("Standard columns", style = SanchoType.label, color = t.color.fg)
                    Text(
                        "Fecha · Cliente · Producto · Cantidad · Unidad · Precio",
                        style = SanchoType.caption,
                        color = t.color.muted,
                    )
                }
                Spacer(Modifier.width(t.space.sm))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(t.radius.pill))
                        .background(t.color.surface2)
                        .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.pill))
                        .squishClick { commit(STANDARD_COLUMNS) }
                        .padding(horizontal = t.space.md, vertical = t.space.xs),
                ) {
                    Text("Customise", style = SanchoType.labelSm, color = t.color.saffronText)
                }
            }
        } else {
            // Customised layout — edit, reorder, or remove the defined columns
            columns.forEachIndexed { i, col ->
                ColumnEditRow(
                    col = col,
                    isFirst = i == 0,
                    isLast = i == columns.lastIndex,
                    onHeader = { h -> commit(columns.toMutableList().also { it[i] = col.copy(header = h) }) },
                    onField = { f -> commit(columns.toMutableList().also { it[i] = col.copy(field = f) }) },
                    onUp = { if (i > 0) commit(columns.toMutableList().also { val mv = it.removeAt(i); it.add(i - 1, mv) }) },
                    onDown = { if (i < columns.lastIndex) commit(columns.toMutableList().also { val mv = it.removeAt(i); it.add(i + 1, mv) }) },
                    onRemove = { commit(columns.toMutableList().also { it.removeAt(i) }) },
                )
            }
            // The add row uses the first EXPORT_FIELDS key not already in use. Example: with fecha
            // and cliente in use, the next field is producto. Once all seven keys are used it
            // falls back to the first key, so the new column repeats an existing field.
            val used = columns.map { it.field }.toSet()
            val nextField = EXPORT_FIELDS.firstOrNull { it.first !in used }?.first
                ?: EXPORT_FIELDS.first().first
            // New columns get an empty header, which shows the placeholder in ColumnEditRow. The
            // index given here is overwritten by commit anyway.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(t.radius.card))
                    .background(t.color.surface2)
                    .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
                    .squishClick { commit(columns + ExcelColumnDto("", nextField, columns.size)) }
                    .padding(horizontal = t.space.lg, vertical = t.space.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Rounded.Add, null, Modifier.size(t.icon.md), tint = t.color.saffronText)
                Spacer(Modifier.width(t.space.sm))
                Text("Add a column", style = SanchoType.label, color = t.color.saffronText)
            }
        }
        // The note below is shown in both the empty and the customised state.
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = t.space.xxs)) {
            Icon(Icons.Rounded.Info, null, Modifier.size(t.icon.sm), tint = t.color.faint)
            Spacer(Modifier.width(t.space.sm))
            Text(
                "This is the default layout. A customer whose bookkeeper needs different columns " +
                    "gets their own — set from that customer's profile.",
                style = SanchoType.caption, color = t.color.faint,
            )
        }
    }
}

// Small icon button: a fixed-size bordered box with an icon that dims when the button is disabled.
@Composable
private fun IconMiniBtn(
    icon: ImageVector,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val t = tokens()
    // A disabled button drops the click modifier entirely, so taps do nothing and no press
    // feedback plays; only the dimmer icon tint shows the difference.
    Box(
        modifier = Modifier
            .size(t.button.md)
            .clip(RoundedCornerShape(t.radius.base))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border,
                RoundedCornerShape(t.radius.base))
            .let { if (enabled) it.squishClick(onClick = { onClick() }) else it },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(t.icon.sm),
            tint = if (enabled) t.color.fg else t.color.faint,
        )
    }
}

// Time-of-day picker: an hour wheel and a minute wheel side by side, reporting "HH:MM".
@Composable
internal fun TimeWheel(value: String, onChange: (String) -> Unit) {
    val t = tokens()
    // Parsing is remembered per value string, so it reruns only when the caller passes a new time.
    // Each wheel builds a full HH:MM from its own new number and the other wheel's current one.
    // There is no carry between wheels, so raising 09:55 by five minutes gives 09:00, not 10:00.
    val (h0, m0) = remember(value) { parseHm(value) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Rounded.Schedule, contentDescription = null, tint = t.color.muted, modifier = Modifier.size(t.icon.md))
        Spacer(Modifier.width(t.space.md))
        Text("Send daily at", color = t.color.muted, style = SanchoType.bodySm, modifier = Modifier.weight(1f))
        WheelColumn(h0, 0..23) { onChange(fmtHm(it, m0)) }
        Text(":", color = t.color.muted, style = SanchoType.dataLg, modifier = Modifier.padding(horizontal = t.space.xs))
        // The minute wheel steps by five from whatever minute it starts at, so it does not snap to
        // multiples of five. Example: a time parsed with minute 52 goes to 57, then wraps to 2.
        WheelColumn(m0, 0..59, step = 5) { onChange(fmtHm(h0, it)) }
    }
}

// Part of the agent settings screen: the wheel picker column that shows a
// wrapping integer value between two chevron buttons, and the chevron itself.

/** Two chevrons + a number readout. Wraps around both ends. */
@Composable
private fun WheelColumn(
    value: Int,
    range: IntRange,
    step: Int = 1,
    onChange: (Int) -> Unit,
) {
    val t = tokens()
    val haptics = rememberHaptics()
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(t.radius.base))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.base))
            .padding(horizontal = t.space.xs, vertical = t.space.xxs),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // Up adds step and down subtracts it, and both results pass through wrap, so the value
        // cycles within range. The haptic tick plays after onChange on every tap.
        WheelChevron(up = true, onClick = { onChange(wrap(range, value + step)); haptics.tick() })
        // Pads to two digits, so 7 reads "07"; values that already have two digits are unchanged.
        Text(
            text = value.toString().padStart(2, '0'),
            color = t.color.fg,
            style = SanchoType.dataLg,
            modifier = Modifier.padding(horizontal = t.space.sm),
        )
        WheelChevron(up = false, onClick = { onChange(wrap(range, value - step)); haptics.tick() })
    }
}

/**
 * Maps any integer into range with modular arithmetic. The offset from range.first is reduced
 * modulo the span, and adding span before the second modulo turns Kotlin's negative remainders
 * positive. Example for 0..23: 24 gives 0, and −1 gives (−1 % 24 + 24) % 24 = 23. The range must
 * be non-empty: if first is greater than last, span is zero or negative, and a zero span divides
 * by zero.
 */
private fun wrap(range: IntRange, v: Int): Int {
    val span = range.last - range.first + 1
    return ((v - range.first) % span + span) % span + range.first
}

/**
 * One ExpandMore icon serves both directions and is rotated 180 degrees for up. The content
 * description is the only difference a screen reader announces.
 */
@Composable
private fun WheelChevron(up: Boolean, onClick: () -> Unit) {
    val t = tokens()
    Box(
        modifier = Modifier
            .size(width = 36.dp, height = 26.dp)
            .clip(RoundedCornerShape(t.radius.sm))
            .squishClick(onClick = { onClick() }),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Rounded.ExpandMore,
            contentDescription = if (up) "Up" else "Down",
            modifier = Modifier
                .size(t.icon.md)
                .rotate(if (up) 180f else 0f),
            tint = t.color.muted,
        )
    }
}

// Full-width pill button that triggers a send; shown muted while a send is in progress.
@Composable
internal fun SendNowButton(sending: Boolean, onSend: () -> Unit) {
    val t = tokens()
    // The click modifier stays attached while sending, so onSend is still called mid-send and the
    // caller must check its own flag. Only the colours and the label change.
    Box(
        Modifier
            .fillMaxWidth()
            .height(t.button.lg)
            .clip(RoundedCornerShape(t.radius.pill))
            .background(if (sending) t.color.surface2 else t.color.fg)
            .squishClick(onClick = { onSend() }),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Rounded.Send, null,
                Modifier.size(t.icon.sm),
                tint = if (sending) t.color.muted else t.color.onScrim,
            )
            Spacer(Modifier.width(t.space.sm))
            Text(
                if (sending) "Sending…" else "Send now",
                color = if (sending) t.color.muted else t.color.onScrim,
                style = SanchoType.label,
            )
        }
    }
}

// Draws a status line with an icon and a message, coloured green or red, or muted when unset.
@Composable
internal fun ResultNote(text: String, ok: Boolean?) {
    val t = tokens()
    // Colours follow the three states: true is green, false is red, and null is muted on the
    // neutral surface. The icon is the check only for true; false and null both get the upload
    // cloud.
    val accent = when (ok) {
        true -> t.color.greenText
        false -> t.color.redText
        null -> t.color.muted
    }
    val bg = when (ok) {
        true -> t.color.greenDim
        false -> t.color.redDim
        null -> t.color.surface2
    }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.base))
            .background(bg)
            .padding(horizontal = t.space.md, vertical = t.space.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = if (ok == true) Icons.Rounded.CheckCircle else Icons.Rounded.CloudUpload,
            contentDescription = null,
            tint = accent,
            modifier = Modifier.size(t.icon.sm),
        )
        Spacer(Modifier.width(t.space.sm))
        Text(
            text = text,
            style = SanchoType.bodySm,
            color = accent,
        )
    }
}

// Numeric stepper row: a label, minus and plus buttons around the current value,
// and a suffix. The value stays within [min, max].
@Composable
internal fun Stepper(
    label: String,
    value: Int,
    suffix: String,
    min: Int,
    max: Int,
    onChange: (Int) -> Unit,
) {
    val t = tokens(); val h = rememberHaptics()
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = t.color.muted, style = SanchoType.bodySm)
        // Each click lambda is remembered per value, bound, callback and haptics. Minus acts only
        // while value is above min, and plus only while it is below max, so at the edges the
        // buttons do nothing instead of being disabled. Example: with min 1, max 10 and value 10,
        // plus does nothing and minus reports 9. The displayed value is not clamped, so an
        // out-of-range value from the caller is shown as given.
        StepBtn(Icons.Rounded.Remove, remember(value, min, onChange, h) { { if (value > min) { onChange(value - 1); h.tick() } } })
        Text("$value", Modifier.padding(horizontal = t.space.md), color = t.color.fg, style = SanchoType.dataLg)
        StepBtn(Icons.Rounded.Add, remember(value, max, onChange, h) { { if (value < max) { onChange(value + 1); h.tick() } } })
        Spacer(Modifier.width(t.space.sm))
        Text(suffix, color = t.color.muted, style = SanchoType.bodySm)
    }
}

/**
 * A label and a single-line inline field in one bordered row. The hint shows while the value is
 * blank, and keyboard only selects the soft keyboard type.
 */
@Composable
internal fun LabeledField(
    label: String,
    value: String,
    hint: String,
    keyboard: KeyboardType = KeyboardType.Text,
    onValue: (String) -> Unit,
) {
    val t = tokens()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(horizontal = t.space.lg, vertical = t.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, style = SanchoType.label, color = t.color.muted)
        Spacer(Modifier.width(t.space.lg))
        Box(Modifier.weight(1f)) {
            if (value.isBlank()) Text(hint, style = SanchoType.data, color = t.color.faint)
            BasicTextField(
                value = value,
                onValueChange = onValue,
                singleLine = true,
                textStyle = SanchoType.data.copy(color = t.color.fg),
                cursorBrush = SolidColor(t.color.saffron),
                keyboardOptions = KeyboardOptions(keyboardType = keyboard),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

// Parses "HH:MM"; missing or invalid parts fall back to 03:50.
private fun parseHm(v: String): Pair<Int, Int> {
    // Splits on ":" and reads the first two parts separately; any further parts are ignored, and
    // each number is clamped. Examples: "7:5" gives (7, 5), "25:99" gives (23, 59), "8" gives hour
    // 8 with the fallback minute, and "" or " 7:05" fall back for the hour, because a blank or
    // space-padded part does not parse as an integer.
    val p = v.split(":")
    return (p.getOrNull(0)?.toIntOrNull()?.coerceIn(0, 23) ?: 3) to
        (p.getOrNull(1)?.toIntOrNull()?.coerceIn(0, 59) ?: 50)
}

/**
 * Zero-pads both parts to two digits, so (9, 5) becomes "09:05", the same shape that parseHm reads
 * back.
 */
private fun fmtHm(h: Int, m: Int): String = String.format("%02d:%02d", h, m)


// One editable export column: header input, move and remove buttons,
// and a scrollable strip of field choices.
@Composable
private fun ColumnEditRow(
    col: ExcelColumnDto, isFirst: Boolean, isLast: Boolean,
    onHeader: (String) -> Unit, onField: (String) -> Unit,
    onUp: () -> Unit, onDown: () -> Unit, onRemove: () -> Unit,
) {
    val t = tokens()
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface).border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
            .padding(t.space.md), verticalArrangement = Arrangement.spacedBy(t.space.sm)
    ) {
        // The header field sits over its placeholder in a weighted Box, so the three buttons keep
        // their size on the right. Up is disabled for the first row and down for the last, while
        // remove is available on every row.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                // Placeholder shown under the field while the header is blank
                if (col.header.isBlank()) {
                    Text("Column header", color = t.color.faint, style = SanchoType.data)
                }
                BasicTextField(
                    col.header, onHeader, Modifier.fillMaxWidth(),
                    textStyle = SanchoType.data.copy(color = t.color.fg),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                    singleLine = true,
                    cursorBrush = SolidColor(t.color.saffron)
                )
            }
            Spacer(Modifier.width(t.space.sm))
            IconMiniBtn(Icons.Rounded.KeyboardArrowUp, enabled = !isFirst, onClick = onUp)
            IconMiniBtn(Icons.Rounded.KeyboardArrowDown, enabled = !isLast, onClick = onDown)
            IconMiniBtn(Icons.Rounded.Close, enabled = true, onClick = onRemove)
        }
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(t.space.xs), verticalAlignment = Alignment.CenterVertically
        ) {
            // The chips come from EXPORT_FIELDS, and the selected one is matched by key, so a
            // field key outside that list leaves every chip plain. Tapping the selected chip still
            // calls onField with the same value. The row scrolls sideways in case the seven chips
            // overflow the width.
            EXPORT_FIELDS.forEach { (value, label) ->
                val on = value == col.field
                Box(
                    Modifier.clip(RoundedCornerShape(t.radius.pill)).background(if (on) t.color.saffron else t.color.surface2)
                        .border(t.stroke.hairline, if (on) Color.Transparent else t.color.border, RoundedCornerShape(t.radius.pill))
                        .squishClick { onField(value) }.padding(horizontal = t.space.md, vertical = t.space.xs)
                ) { Text(label, color = if (on) t.color.onSaffron else t.color.muted, style = SanchoType.labelSm) }
            }
        }
    }
}

// A square icon button with a bordered surface that squishes on click.
@Composable
private fun StepBtn(icon: ImageVector, onClick: () -> Unit) {
    val t = tokens()
    // The press feedback and click come from squishClick, and the button is never disabled;
    // Stepper's lambdas decide whether a tap does anything.
    Box(
        modifier = Modifier.size(t.button.md).clip(RoundedCornerShape(t.radius.base)).background(t.color.surface)
            .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.base))
            .squishClick {
                onClick()
            },
        contentAlignment = Alignment.Center,
    ) { Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(t.icon.sm), tint = t.color.fg) }
}

// An external accounting/ERP service that can be listed for connection.
private data class Integration(
    val id: String,
    val name: String,
    val blurb: String,
    val accent: Color,
    @DrawableRes val logoRes: Int? = null,
    val gated: Boolean = true,
) {
    companion object {
        /**
         * The cards render in this order. id is the key stored in the screen's connected set, so
         * ids must be distinct for each card's flag to stay separate. Every entry supplies a logo
         * and leaves gated at its default.
         */
        val all = listOf(
            Integration("sage50", "Sage 50", "Spain's standard SMB accounting",
                Color(0xFF00D639), R.drawable.logo_sage50),
            Integration("a3innuva", "a3innuva", "Wolters Kluwer cloud accounting",
                Color(0xFF3C7DD9), R.drawable.logo_a3innuva),
            Integration("holded", "Holded", "Cloud ERP & invoicing",
                Color(0xFFFF5C5C), R.drawable.logo_holded),
            Integration("stelorder", "STEL Order", "Sales & order management",
                Color(0xFFF08020), R.drawable.logo_stelorder),
            Integration("quipu", "TeamSystem Quipu", "Cloud invoicing & accounting",
                Color(0xFF2EA3DD), R.drawable.logo_quipu),
        )
    }
}
