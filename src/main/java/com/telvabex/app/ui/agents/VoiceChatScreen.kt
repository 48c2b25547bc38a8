/*
 * Runs a live voice call with an agent inside a full-screen Compose layout. VoiceChatScreen asks
 * for the mic permission and fetches a signed URL from the repository at the same time, and builds
 * the call WebView only once a URL arrives. That WebView loads a bundled page and exposes a bridge
 * whose callbacks write the status, speaking and widget state and end the call through finish. The
 * mute and hang-up buttons call back into the page with evaluateJavascript. When the agent sends
 * widget HTML, animated weights shrink the call area and open a preview shown in a second WebView
 * that runs no scripts.
 */
package com.telvabex.app.ui.agents

import android.Manifest
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CallEnd
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MicOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.webkit.WebViewAssetLoader
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * Live voice call with an agent.
 *
 * A WebView hosts the call page (`voicechat.html`); a JS bridge reports the call status, the speaking
 * state and widget previews back here, and hands the final JSON to [onDone].
 */
@Composable
fun VoiceChatScreen(agent: String = "orders", onDone: (String) -> Unit) {
    val t = tokens()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { SanchoRepository.getInstance() }
    val spec = agentSpec(agent)
    // agentSpec may return null for an unknown agent, and the title then falls back to a fixed
    // name.
    val title = spec?.name ?: "WhatsApp manager"
    var signedUrl by remember { mutableStateOf<String?>(null) }
    // Holds whatever string the bridge reports; statusLabel treats only "connecting", "error" and
    // "disconnected" specially.
    var status by remember { mutableStateOf("connecting") }
    var speaking by remember { mutableStateOf(false) }
    var muted by remember { mutableStateOf(false) }
    var widgetHtml by remember { mutableStateOf<String?>(null) } // last widget the agent emitted
    // A plain state holder lets BackHandler, the buttons and onDispose reach the view that is
    // created later inside the AndroidView factory.
    val web = remember { mutableStateOf<WebView?>(null) }
    val finished = remember { mutableStateOf(false) }
    // The bridge captures finish when the factory runs, and finish reads onDoneCb.value on each
    // call, so the newest onDone passed to the screen is the one invoked.
    val onDoneCb = rememberUpdatedState(onDone)
    // Hand the result to onDone exactly once, however the call ends.
    val finish: (String) -> Unit = { json ->
        if (!finished.value) {
            // The flag is set before the callback, so any later call from the bridge or the back
            // handler finds it set and is dropped.
            finished.value = true
            onDoneCb.value(json)
        }
    }

    // The grant result is ignored, and the session fetch below does not wait for it.
    val micPerm = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { _ -> }
    LaunchedEffect(Unit) { micPerm.launch(Manifest.permission.RECORD_AUDIO) }
    LaunchedEffect(Unit) {
        // runCatching turns a thrown exception into null, and takeIf also treats a blank URL as
        // missing. For example, signed_url "" becomes null, status becomes "error", and no WebView
        // is ever created.
        val url = runCatching { repo.voiceSession() }.getOrNull()?.signed_url?.takeIf { it.isNotBlank() }
        if (url != null) signedUrl = url else status = "error"
    }
    // Tear the WebView down when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            // web.value is null if no URL ever arrived, and then there is nothing to tear down.
            web.value?.let { view ->
                view.stopLoading()
                view.destroy()
            }
        }
    }
    // Back ends the call through the page; without a page, finish right away with an empty result.
    BackHandler { web.value?.evaluateJavascript("window.endVoice && endVoice()", null) ?: finish("[]") }

    // The call area and the widget preview share the column by animated weights.
    val hasPreview = widgetHtml != null
    // Compose rejects a weight of zero, so the preview rests at 0.0001 instead. With a widget
    // present, the split is 0.34 to 0.66, so the call area gets about a third of the free height.
    val orbShare by animateFloatAsState(
        targetValue = if (hasPreview) 0.34f else 1f,
        animationSpec = t.motion.standardOf(),
        label = "orbW",
    )
    val previewShare by animateFloatAsState(
        targetValue = if (hasPreview) 0.66f else 0.0001f,
        animationSpec = t.motion.standardOf(),
        label = "prevW",
    )
    Box(
        Modifier.fillMaxSize().background(
            Brush.verticalGradient(listOf(t.color.heroTop, t.color.heroBottom))
        ),
    ) {
        Column(Modifier.fillMaxSize()) {
            // Header
            Column(
                Modifier.fillMaxWidth().statusBarsPadding().padding(top = t.space.lg),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("$title Agent", color = t.color.onHero, style = SanchoType.title)
                Spacer(Modifier.height(t.space.xxs))
                Text(statusLabel(status, speaking), color = t.color.onHeroMuted, style = SanchoType.bodySm)
            }

            // Call area
            Box(
                Modifier.fillMaxWidth().weight(orbShare),
                contentAlignment = Alignment.Center,
            ) {
                // The factory runs only once, so a later change to signedUrl does not rebuild or
                // reload this view.
                signedUrl?.let { url ->
                    // The call page is served from the asset loader's https origin.
                    AndroidView(
                        factory = { ctx ->
                            val loader = WebViewAssetLoader.Builder()
                                .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(ctx))
                                .build()
                            WebView(ctx).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                )
                                // Fully transparent, so the gradient behind the Box shows through
                                // the page.
                                setBackgroundColor(0x00000000)
                                settings.apply {
                                    javaScriptEnabled = true
                                    domStorageEnabled = true
                                    // Lets the page start audio playback without a user tap.
                                    mediaPlaybackRequiresUserGesture = false
                                }
                                // The page reaches the bridge as window.AndroidVoice. Its
                                // callbacks write Compose state and call finish, and the last
                                // callback stores the widget HTML that opens the preview.
                                addJavascriptInterface(
                                    VoiceJsBridge(this, { status = it }, { speaking = it }, { finish(it) }, scope, repo, agent) { widgetHtml = it },
                                    "AndroidVoice",
                                )
                                webViewClient = VoiceWebViewClient(loader, url)
                                webChromeClient = VoiceWebChromeClient()
                                // This is the default domain WebViewAssetLoader serves, and the
                                // "/" path handler maps requests on it to the app's assets.
                                loadUrl("https://appassets.androidplatform.net/voicechat.html")
                                // Publishes the view so the buttons, the back handler and the
                                // dispose step can drive the page.
                                web.value = this
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                    )
                }

                // Shown whenever status is "error", whether the session fetch failed or the bridge
                // reported it.
                if (status == "error") {
                    Text(
                        "Couldn't start the call — check the mic permission and try again.",
                        modifier = Modifier.padding(horizontal = t.space.xxl),
                        color = t.color.onHeroMuted,
                        textAlign = TextAlign.Center,
                        style = SanchoType.bodySm,
                    )
                }
            }

            // Widget preview; its weight animates to near zero while there is no widget.
            Box(
                Modifier.fillMaxWidth().weight(previewShare),
                contentAlignment = Alignment.Center,
            ) {
                // aspectRatio with matchHeightConstraintsFirst derives the width from the height.
                // For example, 500dp of height gives a 240dp-wide phone frame.
                widgetHtml?.let { html ->
                    PhoneFrame(
                        Modifier.fillMaxHeight().padding(vertical = t.space.sm)
                            .aspectRatio(0.48f, matchHeightConstraintsFirst = true)
                    ) {
                        WidgetWeb(html, Modifier.fillMaxSize())
                    }
                }
            }

            // Controls
            Row(
                Modifier.fillMaxWidth().navigationBarsPadding().padding(top = t.space.md, bottom = t.space.xl),
                horizontalArrangement = Arrangement.spacedBy(t.space.xxl),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The two weighted spacers center the buttons, and spacedBy also puts its gap
                // between the spacers and the buttons.
                Spacer(Modifier.weight(1f))
                // The icon flips at once, and the new value is interpolated into the script as the
                // literal true or false. If there is no page yet, only the icon changes.
                ControlButton(
                    icon = if (muted) Icons.Rounded.MicOff else Icons.Rounded.Mic,
                    bg = t.color.heroGlass,
                    tint = t.color.onHero,
                    size = 60.dp,
                    onClick = {
                        muted = !muted
                        web.value?.evaluateJavascript("window.setMuted && setMuted(${muted})", null)
                    },
                )
                // Hanging up only asks the page to end the call. Unlike the back handler, it does
                // nothing when no WebView exists.
                ControlButton(
                    icon = Icons.Rounded.CallEnd,
                    bg = t.color.red,
                    tint = t.color.onRed,
                    size = 72.dp,
                    onClick = { web.value?.evaluateJavascript("window.endVoice && endVoice()", null) },
                )
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * A circular tap target whose icon size comes from the theme tokens whatever the button size. The
 * icon has no content description.
 */
@Composable
private fun ControlButton(icon: ImageVector, bg: Color, tint: Color, size: Dp, onClick: () -> Unit) {
    val t = tokens()
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(bg)
            .squishClick(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(t.icon.lg), tint = tint)
    }
}

/** The agent's last widget rendered inside the preview phone, with scripts disabled. */
@Composable
private fun WidgetWeb(html: String, modifier: Modifier = Modifier) {
    // update reloads the document when html changes, so each new widget replaces the previous one
    // in the same view. A null base URL gives the page no origin of its own.
    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            WebView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                setBackgroundColor(0x00000000)
                settings.javaScriptEnabled = false
                loadDataWithBaseURL(null, html.wrapHtml(), "text/html", "utf-8", null)
            }
        },
        update = { wv -> wv.loadDataWithBaseURL(null, html.wrapHtml(), "text/html", "utf-8", null) },
    )
}

/**
 * The status checks come before speaking, so speaking is ignored while connecting, failed or
 * ended. For example, "connected" with speaking true gives "Speaking…", and with speaking false
 * gives "Listening…".
 */
private fun statusLabel(status: String, speaking: Boolean): String = when {
    status == "connecting" -> "Calling…"
    status == "error" -> "Couldn't connect"
    status == "disconnected" -> "Call ended"
    speaking -> "Speaking…"
    else -> "Listening…"
}

/**
 * Inserts the fragment into the body as it stands, without escaping, and fixes the viewport at 390
 * CSS pixels so widgets lay out as on a phone-width screen.
 */
private fun String.wrapHtml(): String =
    "<!doctype html><html><head><meta name='viewport' content='width=390,initial-scale=1'>" +
        "<style>html,body{margin:0;padding:0;background:#FBFAF6}</style></head><body>$this</body></html>"

/** Escapes a string for use inside a single-quoted JavaScript literal. */
internal fun jsEscape(s: String): String =
    s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "").replace("\n", "\\n")
