/*
 * Shows a bottom sheet that asks the backend, through the shared repository's agentAction, to mail
 * a product-editing link to a recipient. Local state tracks whether a send is running, the note to
 * show and whether the send succeeded; together these drive the button labels and the ResultNote.
 * Dismissal is left to the caller: both the scrim and the left button call onDismiss.
 */
package com.telvabex.app.ui.agents

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import kotlinx.coroutines.launch

/**
 * Bottom sheet that mails [recipient] a link for managing the products from a computer. It rises
 * over a scrim; a tap on the scrim or "Not now" dismisses it.
 */
@Composable
internal fun EmailLinkSheet(recipient: String, onDismiss: () -> Unit) {
    val t = tokens()
    val scope = rememberCoroutineScope()
    // Starting at false with target true makes AnimatedVisibility play the slide-in on first
    // composition, instead of appearing already open.
    val shown = remember { MutableTransitionState(false).apply { targetState = true } }
    var sending by remember { mutableStateOf(false) }
    var note by remember { mutableStateOf<String?>(null) }
    // Null until a send finishes, then true or false. True turns "Not now" into "Done".
    var ok by remember { mutableStateOf<Boolean?>(null) }
    // The scrim fills the screen, so a tap anywhere outside the sheet dismisses it.
    Box(Modifier.fillMaxSize().background(t.color.scrimStrong).clickable(onClick = EmailLinkSheetDismiss(onDismiss))) {
        // Anchored to the bottom. The offset functions return the full height they are given, so
        // the sheet slides in from, and out to, just below the screen edge.
        AnimatedVisibility(
            visibleState = shown,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically(initialOffsetY = SheetEnterFromFullHeight),
            exit = slideOutVertically(targetOffsetY = SheetExitToFullHeight),
        ) {
            // The top corners use the sheet radius, and navigationBarsPadding keeps the content
            // above the system navigation bar.
            Column(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = t.radius.sheet, topEnd = t.radius.sheet))
                    .background(t.color.elevated)
                    .clickable(enabled = false) {}
                    .navigationBarsPadding()
                    .padding(t.space.xl),
                verticalArrangement = Arrangement.spacedBy(t.space.md),
            ) {
                Text("Email me the link", color = t.color.fg, style = SanchoType.heading)
                Text("We'll send $recipient a link to add and edit your products from a computer.", color = t.color.muted, style = SanchoType.bodySm)
                // Appears only after a send attempt; ok is passed along with the text.
                note?.let { ResultNote(it, ok) }
                Row(horizontalArrangement = Arrangement.spacedBy(t.space.sm)) {
                    Box(
                        Modifier.weight(1f).height(t.button.lg).clip(RoundedCornerShape(t.radius.pill)).background(t.color.surface2)
                            .squishClick(onClick = onDismiss),
                        contentAlignment = Alignment.Center,
                    ) { Text(if (ok == true) "Done" else "Not now", color = t.color.muted, style = SanchoType.label) }
                    // Taps while a send is running return early, so only one request is in flight
                    // at a time.
                    Box(
                        Modifier.weight(1f).height(t.button.lg).clip(RoundedCornerShape(t.radius.pill)).background(t.color.saffron)
                            .squishClick(onClick = {
                                if (sending) return@squishClick
                                sending = true
                                scope.launch {
                                    // runCatching turns any thrown error into a failure result,
                                    // which the next lines handle.
                                    val res = runCatching { SanchoRepository.getInstance().agentAction("orders", "inventory_link", recipient, "Email me the link") }
                                    // A thrown error counts as not sent, so ok becomes false
                                    // rather than staying null.
                                    ok = res.getOrNull()?.ok ?: false
                                    // A success shows the address the reply names, or the
                                    // recipient when that value is blank. A refused request shows
                                    // the reply's title, and a thrown error shows a fixed message.
                                    note = res.fold({ r -> if (r.ok) "Sent to ${r.value.ifBlank { recipient }}." else r.title }, { "Couldn't send the link." })
                                    // Reset in every outcome, so the button accepts another tap
                                    // after a failure.
                                    sending = false
                                }
                            }),
                        contentAlignment = Alignment.Center,
                    ) { Text(if (sending) "Sending…" else "Send link", color = t.color.onSaffron, style = SanchoType.label) }
                }
            }
        }
    }
}

// Forwards to the sheet's dismiss callback.
private class EmailLinkSheetDismiss(private val onDismiss: () -> Unit) : () -> Unit {
    /**
     * Invoked on each tap of the scrim.
     */
    override fun invoke() = onDismiss()
}

// Returns its argument unchanged.
private object SheetEnterFromFullHeight : (Int) -> Int { override fun invoke(v: Int) = v }

// Returns its argument unchanged.
private object SheetExitToFullHeight : (Int) -> Int { override fun invoke(v: Int) = v }
