/*
 * Draws the in-call UI: a full-screen call view and a compact strip for the minimised state, both
 * driven by a shared CallUiState. CallScreen reads spectate, active, startMs, subtitle,
 * transcript, draftLines and location from that state. It writes minimized itself and sends join,
 * speaker, mute and end through the state or caller-supplied callbacks. Transcript lines may start
 * with "Speaker N:": parseSpeaker strips that prefix, speakerName and isOperator turn the index
 * into a label and a colour, and highlightKeyterms colours product, unit and number words in the
 * caption. Each screen runs its own timer loop measured from state.startMs, so both show time
 * since the call started, not since they appeared.
 */
package com.telvabex.app.ui.call

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.PhysicalEase
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.reducedMotion
import com.telvabex.app.ui.theme.tokens
import com.telvabex.app.util.initials
import kotlinx.coroutines.delay

/**
 * remember with no keys returns the same CallUiState across recompositions at this call site, but
 * not across a configuration change, since it is not rememberSaveable.
 */
@Composable fun rememberCallState() = remember { CallUiState() }

/**
 * Integer division drops the leftover milliseconds, and minutes are not wrapped into hours, so
 * 3,725,000 ms gives s = 3725 and "62:05".
 */
private fun fmtDur(ms: Long): String { val s = (ms / 1000).toInt(); return "%d:%02d".format(s / 60, s % 60) }

/**
 * The full-screen live call. While spectating, the centerpiece is the live orb supplied as [orb]
 * (or an [OrbWebView] when absent); otherwise the other party's initials in a saffron disc.
 * The chevron minimises the call.
 */
@Composable
fun CallScreen(
    state: CallUiState,
    name: String,
    onJoin: () -> Unit = { state.join() },
    orb: @Composable (() -> Unit)? = null,
    onEnd: () -> Unit = { state.end() },
) {
    val t = tokens()
    // A local tick counter rather than a field of the state, so only this screen recomposes on
    // every tick.
    val elapsed = remember { mutableLongStateOf(0L) }
    // Keyed on active and startMs, so a new start time restarts the loop. When active turns false
    // the loop exits and elapsed keeps its last value, freezing the timer.
    LaunchedEffect(state.active, state.startMs) {
        // Recomputed from the wall clock on every pass, so the 400 ms delay can make the seconds
        // lag but never drift; a 1 s step is seen within about 0.4 s.
        while (state.active) { elapsed.longValue = System.currentTimeMillis() - state.startMs; delay(400) }
    }

    // The minimise button, the centrepiece and the controls stack, so the centrepiece's caption
    // stays above the controls however tall its cards make it.
    Column(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(t.color.callBgTop, t.color.callBgBottom)))
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        // Tapping only sets state.minimized; this composable keeps drawing whatever that flag
        // holds.
        Box(
            Modifier.padding(t.space.sm).size(t.button.lg).clip(CircleShape).clickable { state.minimized = true },
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.KeyboardArrowDown, contentDescription = "Minimise",
                tint = t.color.callFg, modifier = Modifier.size(t.icon.lg))
        }

        // weight(1f) gives this column all the height left between the minimise button and the
        // bottom controls, and Arrangement.Center centres the stack inside it.
        Column(
            Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // centerpiece: the live orb while spectating; otherwise the other party's initials in a saffron disc
            if (state.spectate) {
                // A caller-supplied orb takes priority; the OrbWebView fallback is 2.75 × giant,
                // larger than the 1.8125 × giant initials disc below.
                if (orb != null) orb() else OrbWebView(Modifier.size(t.space.giant * 2.75f))
            } else {
                Box(
                    Modifier.size(t.space.giant * 1.8125f).clip(CircleShape).background(t.color.saffronDim),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        initials(name),
                        style = SanchoType.display.copy(fontWeight = FontWeight.Medium),
                        color = t.color.saffronText,
                    )
                }
            }
            Spacer(Modifier.height(t.space.xl))
            Text(
                name,
                style = SanchoType.title.copy(fontWeight = FontWeight.Medium),
                color = t.color.callFg,
            )
            Spacer(Modifier.height(2 * t.space.xxs2))
            // Spectating shows a sentence with the timer in small body text; otherwise the bare
            // timer uses the data style.
            Text(
                if (state.spectate) "Rocoto is on the call · ${fmtDur(elapsed.longValue)}" else fmtDur(elapsed.longValue),
                style = if (state.spectate) SanchoType.bodySm else SanchoType.data,
                color = t.color.callMuted,
            )
            // Draft-order and location cards; without either, a larger gap sits below the timer.
            val hasOrderCard = state.draftLines.isNotEmpty()
            // A location whose lat is null counts as no card; lng is not checked here.
            val hasLocationCard = state.location?.lat != null
            // Both cards share the lg gap above them; the md gap is only added after the order
            // card.
            if (hasOrderCard || hasLocationCard) {
                Spacer(Modifier.height(t.space.lg))
                if (hasOrderCard) {
                    LiveCallOrderCard(
                        state.draftLines,
                        Modifier.fillMaxWidth().padding(horizontal = t.space.xl),
                    )
                    Spacer(Modifier.height(t.space.md))
                }
                // The null check on lat is repeated inside let, so the card is drawn only when the
                // same condition that set hasLocationCard holds.
                state.location?.let { loc ->
                    // Mid-call location card, only when there are coordinates.
                    if (loc.lat != null) {
                        CallLocationCard(
                            loc,
                            Modifier.fillMaxWidth().padding(horizontal = t.space.xl),
                        )
                    }
                }
            }
            // With a card, the gap before the captions is lg. With none it grows to xxl + 2·xxs2,
            // the same inset the captions use on each side.
            Spacer(Modifier.height(if (hasOrderCard || hasLocationCard) t.space.lg else t.space.xxl + 2 * t.space.xxs2))
            // live captions — the current speaker line, bold + centered. `heightIn(min = …)` keeps the
            // slot at least this tall, so a 1- or 2-line caption doesn't shift what's around it.
            LiveCaptions(
                state,
                Modifier.fillMaxWidth().heightIn(min = t.chat.vnWaveWidth).padding(horizontal = t.space.xxl + 2 * t.space.xxs2),
            )
        }

        // The bottom inset is xxl + 2·xxs2 − xs, slightly less than the caption's side inset.
        Column(
            Modifier
                .fillMaxWidth().navigationBarsPadding()
                // speaker card and controls share one bottom inset
                .padding(bottom = t.space.xxl + 2 * t.space.xxs2 - t.space.xs),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // who-is-speaking pill — who's talking (from the "Speaker N:" prefix), their latest line,
            // with a live equalizer while words are still coming
            CallSpeakerBar(state, name, Modifier.fillMaxWidth().padding(horizontal = t.space.xl))
            // Gap between the speaker pill and the controls: lg + xxs2 − xxs.
            Spacer(Modifier.height(((t.space.lg + (t.space.xxs2))) - t.space.xxs))
            // call controls ↔ join button (spectating), faded and scaled in
            val home: AnimatedContentTransitionScope<Boolean>.() -> ContentTransform = remember(t) {
                {
                    // The entering content fades in over durStandard while scaling up from 94% on
                    // the expressive spec. The leaving content only fades, over the shorter
                    // durMicro.
                    fadeIn(tween(t.motion.durStandard)) + scaleIn(t.motion.expressive, 0.94f) togetherWith
                        fadeOut(tween(t.motion.durMicro))
                }
            }
            // The content swaps every time spectate flips, which replaces the join button with the
            // three controls or the reverse, running the spec above.
            AnimatedContent(state.spectate, transitionSpec = home, label = "callControls") { spectating ->
                if (spectating) {
                    // squishClick calls onJoin, which by default is state.join(); a caller can
                    // replace it without touching the state.
                    Surface(
                        modifier = Modifier.height(t.button.lg + t.space.sm).squishClick { onJoin() },
                        shape = CircleShape,
                        color = t.color.saffron,
                    ) {
                        Row(Modifier.padding(horizontal = t.space.xxl + (t.space.xxs2)), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Filled.Call, contentDescription = null, tint = t.color.onSaffron,
                                modifier = Modifier.size(t.icon.sm))
                            Spacer(Modifier.width(t.space.sm))
                            Text("Join the call",
                                style = SanchoType.label.copy(fontWeight = FontWeight.SemiBold),
                                color = t.color.onSaffron)
                        }
                    }
                } else {
                    // Spacing between controls is xxxl − xxs.
                    Row(horizontalArrangement = Arrangement.spacedBy((t.space.xxxl - t.space.xxs)), verticalAlignment = Alignment.CenterVertically) {
                        // The speaker control shows as active, light background with dark icon,
                        // while state.speaker is true.
                        CallControl(Icons.Filled.VolumeUp, "Speaker", on = state.speaker) { state.toggleSpeaker() }
                        // The icon and the active look both follow muted, so the highlighted
                        // button means the mic is off.
                        CallControl(if (state.muted) Icons.Filled.MicOff else Icons.Filled.Mic, "Mute", on = state.muted) { state.toggleMute() }
                        // The end control always uses the red danger colours and the larger size,
                        // whatever on would be.
                        CallControl(Icons.Filled.CallEnd, "End call", danger = true) { onEnd() }
                    }
                }
            }
        }
    }
}

// Diarized transcript lines look like "Speaker N: …".
private val SPK_RE = Regex("^\\s*Speaker\\s+(\\d+)\\s*:\\s*(.*)$", RegexOption.IGNORE_CASE)

// Product names, units and number words highlighted in the live captions.
private val CALL_KEYTERMS = setOf(
    "chorizo", "loin","lomo", "salchichón", "salchichon", "ribs", "morcilla", "paleta", "jamón", "jamon",
    "cecina", "fuet", "panceta", "sobrasada", "longaniza", "queso", "iberian", "string",
    "kg","kilo", "kilos", "kilogram", "g","grams", "box", "boxes", "unit", "units",
    "one","two", "three","four","five", "six","seven","eight","nine", "ten","twelve","twenty","thirty","fifty","hundred", "half", "quarter",
)

/** Speaker index (or null) and the trimmed line, from a "Speaker N:" prefix. */
private fun parseSpeaker(line: String): Pair<Int?, String> {
    // With no prefix the speaker is null and the whole line is trimmed, so " hello " gives (null,
    // "hello").
    val m = SPK_RE.find(line) ?: return null to line.trim()
    // "Speaker 1:  two kilos" gives (1, "two kilos"). The digit group only fails toIntOrNull when
    // it overflows Int, which leaves the speaker null.
    return m.groupValues[1].toIntOrNull() to m.groupValues[2].trim()
}

/** Speaker 1 is Rocoto ("You" when not spectating), speaker 0 the caller; unattributed lines follow the mode. */
private fun speakerName(spk: Int?, caller: String, state: CallUiState) = when (spk) {
    // Indexes 0 and 1 have names, so any other index is shown 1-based: index 2 becomes "Speaker 3"
    // and there is never a "Speaker 1" or "Speaker 2" label.
    1 -> if (state.spectate) "Rocoto" else "You"
    0 -> caller.ifBlank { "Caller" }
    // Unprefixed lines are labelled like speaker 1 while spectating and like the caller otherwise;
    // a blank caller name falls back to "Caller".
    null -> if (state.spectate) "Rocoto" else caller.ifBlank { "Caller" }
    else -> "Speaker ${spk + 1}"
}

/** Speaker 1 is the operator side. */
private fun isOperator(spk: Int?) = spk == 1

/**
 * "Who's talking" — a bottom pill identifying the current speaker (colored by who), their latest
 * line, and a live equalizer while the line is still coming in.
 */
@Composable
private fun CallSpeakerBar(state: CallUiState, caller: String, modifier: Modifier = Modifier) {
    val t = tokens()
    // Prefers the in-flight subtitle, then the last finished transcript line, then an empty
    // string, which parses to (null, "").
    val raw = state.subtitle.ifBlank { state.transcript.lastOrNull().orEmpty() }
    val (spk, text) = parseSpeaker(raw)
    val who = speakerName(spk, caller, state)
    // Colour keys only on spk == 1, so an unattributed line labelled "Rocoto" while spectating is
    // still drawn saffron, not green.
    val col = if (isOperator(spk)) t.color.green else t.color.saffron     // operator green, others saffron
    val onCol = if (isOperator(spk)) t.color.onGreen else t.color.onSaffron
    // Speaking depends only on the subtitle, so a line shown from the transcript fallback never
    // gets the equalizer.
    val speaking = state.subtitle.isNotBlank() // the in-flight (still speaking) utterance
    Surface(modifier = modifier, shape = RoundedCornerShape(t.radius.card), color = t.color.callBar) {
        Row(
            Modifier.padding(horizontal = t.space.md + t.space.xxs, vertical = t.space.md - t.space.xxs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier.size(t.space.xxxl + (t.space.xs)).clip(CircleShape).background(col),
                contentAlignment = Alignment.Center,
            ) {
                // The avatar letter is the first character of the label, for example "Y" for "You"
                // or "C" when the blank caller becomes "Caller".
                Text(who.take(1).uppercase(), style = SanchoType.label.copy(fontWeight = FontWeight.SemiBold), color = onCol)
            }
            Spacer(Modifier.width(t.space.md - t.space.xxs))
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(who, style = SanchoType.caption.copy(fontWeight = FontWeight.SemiBold, letterSpacing = (-0.1).sp), color = col)
                    if (speaking) { Spacer(Modifier.width(t.space.sm)); SpeakingEq(col) }
                }
                // Limited to two lines with an ellipsis, so a long utterance cannot push the
                // controls off screen.
                Text(
                    text.ifBlank { if (state.spectate) "Listening…" else "Connecting…" },
                    style = SanchoType.bodySm,
                    color = t.color.onCallBg,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

// "this person's talking" bars — three bars easing out of phase; held still under reduced motion
@Composable
private fun SpeakingEq(color: Color) {
    val t = tokens()
    val reduce = reducedMotion()
    val inf = rememberInfiniteTransition(label = "eq")
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(t.space.xxs)) {
        // Fixed heights used under reduced motion; the middle bar is tallest, so the bars still
        // read as an equalizer.
        val statics = floatArrayOf(0.5f, 1f, 0.7f)
        // Each bar either holds its fixed height or animates 0.35 → 1 and back. Bar i takes 90 ms
        // longer per cycle than bar i − 1, so the three slowly fall out of step.
        repeat(3) { i ->
            val h: State<Float> = if (reduce) remember { mutableStateOf(statics[i]) } else inf.animateFloat(
                initialValue = 0.35f, targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(t.motion.durStandard + 170 + i * 90, easing = PhysicalEase), RepeatMode.Reverse),
                label = "eq$i",
            )
            // Height is md scaled by the current value, so a bar ranges from 35% to 100% of md.
            Box(Modifier.width((t.space.xxs2)).height(t.space.md * h.value).clip(RoundedCornerShape(t.radius.sm - t.space.xs)).background(color))
        }
    }
}

// Colors keyterms and words containing digits in [text] with [accent], one space between words.
private fun highlightKeyterms(text: String, accent: Color): AnnotatedString {
    val a = AnnotatedString.Builder()
    // Splitting on single spaces keeps empty pieces for repeated spaces, and rejoining with " "
    // puts them back, so "two  kilos" keeps both spaces.
    text.split(" ").forEachIndexed { idx, w ->
        if (idx > 0) a.append(" ")
        // Edge punctuation is stripped and the word lowercased only for the lookup, so "Chorizo,"
        // matches "chorizo"; inner punctuation such as "half-kilo" stays and misses.
        val clean = w.trim('.', ',', '—', '-', '"', '“', '”', '?', '!', ';', ':').lowercase()
        // Any digit anywhere makes the word hot, such as "3kg" or "12:30". The styled span appends
        // the raw word, so its punctuation is coloured too.
        val hot = clean in CALL_KEYTERMS || w.any { it.isDigit() }
        if (hot) a.withStyle(SpanStyle(color = accent, fontWeight = FontWeight.SemiBold)) { append(w) }
        else a.append(w)
    }
    return a.toAnnotatedString()
}

/** The live caption — the current line without its speaker prefix, anchored bottom. */
@Composable
private fun LiveCaptions(state: CallUiState, modifier: Modifier = Modifier) {
    val t = tokens()
    // The subtitle is stripped of its prefix first; only if that leaves nothing is the last
    // transcript line parsed and stripped instead.
    val line = parseSpeaker(state.subtitle).second.ifBlank { state.transcript.lastOrNull()?.let { parseSpeaker(it).second } ?: "" }
    Column(modifier, verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.CenterHorizontally) {
        // When not spectating and nothing has been said, no text is drawn, and the slot keeps the
        // minimum height set by the caller.
        val shown = line.ifBlank { if (state.spectate) "Listening…" else "" }
        if (shown.isNotBlank()) Text(
            highlightKeyterms(shown, t.color.heroAccent),
            modifier = Modifier.fillMaxWidth(),
            color = t.color.callFg.copy(0.96f),
            style = SanchoType.heading.copy(fontWeight = FontWeight.Medium, textAlign = TextAlign.Center),
        )
    }
}

@Composable
private fun CallControl(icon: ImageVector, label: String, on: Boolean = false, danger: Boolean = false, onClick: () -> Unit) {
    val t = tokens()
    // danger is checked before on, so a danger control never shows the active look.
    val bg = when { danger -> t.color.red; on -> t.color.callFg; else -> t.color.callBar }
    val fg = when { danger -> t.color.onRed; on -> t.color.callBgTop; else -> t.color.callFg }
    // The end button is lg + lg across, larger than the others at lg + md − xxs.
    val size = if (danger) t.button.lg + t.space.lg else (t.button.lg + t.space.md - t.space.xxs)
    Box(
        Modifier.size(size).clip(CircleShape).background(bg).squishClick(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, contentDescription = label, tint = fg, modifier = Modifier.size(t.icon.lg + t.space.xxs)) }
}

/**
 * The thin green ongoing-call strip with the elapsed time; tapping it calls [onMaximize].
 */
@Composable
fun CallEyebrow(state: CallUiState, onMaximize: () -> Unit) {
    val t = tokens()
    // A separate counter from CallScreen's, so the strip shows the right time as soon as it
    // appears, measured from startMs.
    val elapsed = remember { mutableLongStateOf(0L) }
    LaunchedEffect(state.active, state.startMs) {
        // Same wall-clock rule as the full screen, but it ticks every 500 ms, so the two timers
        // can differ by up to a second at a moment.
        while (state.active) { elapsed.longValue = System.currentTimeMillis() - state.startMs; delay(500) }
    }
    // The whole full-width strip is the tap target for onMaximize; nothing here resets
    // state.minimized.
    Surface(Modifier.fillMaxWidth().clickable(onClick = onMaximize), color = t.color.green) {
        Row(
            Modifier.statusBarsPadding().fillMaxWidth().height(t.space.xxxl + t.space.xs + t.space.xxs).padding(horizontal = t.space.lg + t.space.xxs),
            horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Call, contentDescription = null, tint = t.color.onGreen, modifier = Modifier.size(t.icon.sm))
            Spacer(Modifier.width(t.space.sm + t.space.xxs))
            // The text is the mode word, the timer and a hint, for example "Listening · 1:07 · tap
            // to return" while spectating.
            Text(
                "${if (state.spectate) "Listening" else "Ongoing call"} · ${fmtDur(elapsed.longValue)} · tap to return",
                style = SanchoType.label.copy(fontWeight = FontWeight.SemiBold, letterSpacing = (-0.1).sp),
                color = t.color.onGreen,
            )
        }
    }
}
