/*
 * Renders the dispatch settings column as a vertical stack, reading every value from the shared
 * settings state and routing edits through small handler objects. Each save handler copies the
 * current settings with one field changed and passes it to saveSettings with the coroutine scope.
 * The cadence mode string chooses the sub-editor: "every_n" reveals the batch-size stepper,
 * "scheduled" the time wheel, and any other value shows neither. Send-now status lives in three
 * separate MutableStates owned by the caller, and the note panel shows only while the note is
 * non-null. Handlers read settings.value when invoked, so each edit builds on the state's value at
 * that moment rather than on the value seen at composition.
 */
package com.telvabex.app.ui.agents

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

import com.telvabex.app.data.DispatchSettingsDto
import com.telvabex.app.data.ExcelColumnDto
import com.telvabex.app.ui.theme.Haptics
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType

import kotlinx.coroutines.CoroutineScope

// Dispatch settings: cadence, export columns, recipient, send-now and the export format hint.
internal class AgentSettingsColumnContent(
    private val theme: SanchoTokens,
    private val settingsState: MutableState<DispatchSettingsDto>,
    private val haptics: Haptics,
    private val scope: CoroutineScope,
    private val sendingState: MutableState<Boolean>,
    private val sendNoteState: MutableState<String?>,
    private val sendOkState: MutableState<Boolean?>,
) {
    /**
     * Reading settingsState.value and the send states during composition subscribes this column to
     * them, so any write to those states recomposes it.
     */
    @Composable
    fun invoke(
        visibilityScope: AnimatedVisibilityScope,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(theme.space.md)) {
            CadenceDropdown(
                mode = settingsState.value.mode,
                onPick = CadenceChangeHandler(haptics, settingsState, scope)
            )
            // This is an exact string match. A mode of "every_n" shows the stepper, and switching
            // to "scheduled" fades the stepper out and shrinks it away.
            AnimatedVisibility(
                visible = settingsState.value.mode == "every_n",
                enter = (fadeIn(initialAlpha = 0.0f) + expandVertically()),
                exit = (fadeOut(targetAlpha = 0.0f) + shrinkVertically())
            ) {
                EveryNContent(settingsState, scope).invoke(this)
            }
            // Mode holds a single string, so at most one cadence panel is visible. During a
            // switch, one panel can be collapsing while the other expands.
            AnimatedVisibility(
                visible = settingsState.value.mode == "scheduled",
                enter = (fadeIn(initialAlpha = 0.0f) + expandVertically()),
                exit = (fadeOut(targetAlpha = 0.0f) + shrinkVertically())
            ) {
                ScheduledContent(settingsState, scope).invoke(this)
            }
            // The editor reports the whole column list at once, and the handler replaces
            // default_columns with it as a unit.
            ExportColumnsEditor(
                columns = settingsState.value.default_columns,
                onChange = ExportColumnsChangeHandler(haptics, settingsState, scope)
            )
            // This handler saves on each onValue call. Unlike the cadence and column handlers, it
            // gives no haptic tick.
            LabeledField(
                label = "Send to",
                value = settingsState.value.recipient_email,
                hint = "you@email.com",
                keyboard = KeyboardType.Email,
                onValue = RecipientChangeHandler(settingsState, scope)
            )
            // SendNowHandler receives all three send states plus settings. The button reflects
            // only the sending flag.
            SendNowButton(
                sending = sendingState.value,
                onSend = SendNowHandler(haptics, scope, sendingState, sendNoteState, sendOkState, settingsState)
            )
            // Setting sendNoteState back to null collapses the panel. Its content reads both the
            // note and the ok flag.
            AnimatedVisibility(
                visible = sendNoteState.value != null,
                enter = (fadeIn(initialAlpha = 0.0f) + expandVertically()),
                exit = (fadeOut(targetAlpha = 0.0f) + shrinkVertically())
            ) {
                SendNoteContent(sendNoteState, sendOkState).invoke(this)
            }
            // This footer is static text and an icon, independent of any state.
            Row(
                modifier = Modifier.padding(top = theme.space.xxs),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Rounded.Description,
                    contentDescription = null,
                    modifier = Modifier.size(theme.icon.sm),
                    tint = theme.color.faint
                )
                Spacer(modifier = Modifier.width(theme.space.sm))
                Text(
                    text = "A real .xlsx \u2014 opens in Excel, Numbers or Google Sheets, and imports into any accounting tool.",
                    style = SanchoType.caption,
                    color = theme.color.faint
                )
            }
        }
    }
}

/** Picks a cadence and saves it. */
internal class CadenceChangeHandler(
    private val haptics: Haptics,
    private val settings: MutableState<DispatchSettingsDto>,
    private val scope: CoroutineScope,
) : (String) -> Unit {
    override fun invoke(mode: String) {
        haptics.tick()
        // The copy keeps every other field. For example, switching from "every_n" to "scheduled"
        // leaves the saved every_n count and scheduled_time untouched.
        saveSettings(scope, settings, settings.value.copy(mode = mode))
    }
}

/** How many approved orders make one batch, for the "every_n" cadence. */
internal class EveryNContent(
    private val settings: MutableState<DispatchSettingsDto>,
    private val scope: CoroutineScope,
) {
    @Composable
    fun invoke(visibilityScope: AnimatedVisibilityScope) {
        // Passes 1 and 50 after the unit label. The lambda reads settings.value when called and
        // saves a copy with only every_n replaced.
        Stepper("Send after", settings.value.every_n, "orders", 1, 50) { saveSettings(scope, settings, settings.value.copy(every_n = it)) }
    }
}

/** The time of day the whole day's orders go out, for the "scheduled" cadence. */
internal class ScheduledContent(
    private val settings: MutableState<DispatchSettingsDto>,
    private val scope: CoroutineScope,
) {
    @Composable
    fun invoke(visibilityScope: AnimatedVisibilityScope) {
        // The wheel's callback saves a copy with only scheduled_time replaced, so mode and the
        // columns stay as they are.
        TimeWheel(settings.value.scheduled_time) { saveSettings(scope, settings, settings.value.copy(scheduled_time = it)) }
    }
}

/** Saves a new column layout for the export. */
internal class ExportColumnsChangeHandler(
    private val haptics: Haptics,
    private val settings: MutableState<DispatchSettingsDto>,
    private val scope: CoroutineScope,
) : (List<ExcelColumnDto>) -> Unit {
    override fun invoke(columns: List<ExcelColumnDto>) {
        haptics.tick()
        // Reordering, adding or removing a column saves the full new list, not a diff.
        saveSettings(scope, settings, settings.value.copy(default_columns = columns))
    }
}

/** Saves the address the export is mailed to. */
internal class RecipientChangeHandler(
    private val settings: MutableState<DispatchSettingsDto>,
    private val scope: CoroutineScope,
) : (String) -> Unit {
    /**
     * The expression body returns whatever saveSettings returns, which must be Unit to satisfy
     * (String) -> Unit.
     */
    override fun invoke(email: String) = saveSettings(scope, settings, settings.value.copy(recipient_email = email))
}
