package com.telvabex.app.ui.agents

import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewAssetLoader
import com.telvabex.app.data.SanchoRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The "AndroidVoice" object that voicechat.html calls. The page calls in on a background thread, so
 * every callback is posted to the WebView's (main) thread.
 */
internal class VoiceJsBridge(
    private val web: WebView,
    private val onStatus: (String) -> Unit,
    private val onSpeaking: (Boolean) -> Unit,
    private val onFinish: (String) -> Unit,
    private val scope: CoroutineScope,
    private val repo: SanchoRepository,
    private val agent: String,
    private val onWidget: (String) -> Unit,
) {
    /** "connecting", "connected", "error" or "disconnected". */
    @JavascriptInterface fun status(s: String) { web.post { onStatus(s) } }

    /** Whether the agent is talking right now. */
    @JavascriptInterface fun speaking(on: Boolean) { web.post { onSpeaking(on) } }

    /** The call is over; [json] is what was said, handed back to the chat. */
    @JavascriptInterface fun finish(json: String) { web.post { onFinish(json) } }

    /** Builds the screen the owner asked for and previews it beside the call. */
    @JavascriptInterface fun buildWidget(spec: String) {
        web.post { scope.launch { runCatching { repo.buildWidget(agent, spec) }.onSuccess(onWidget) } }
    }
}

/** Serves the page from the assets and, once it has loaded, starts the call on [signedUrl]. */
internal class VoiceWebViewClient(private val loader: WebViewAssetLoader, private val signedUrl: String) : WebViewClient() {
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        loader.shouldInterceptRequest(request.url)

    override fun onPageFinished(view: WebView, url: String?) {
        view.evaluateJavascript("startVoice('${jsEscape(signedUrl)}')", null)
    }
}

/** Grants the page the microphone it asks for; the app holds RECORD_AUDIO itself. */
internal class VoiceWebChromeClient : WebChromeClient() {
    override fun onPermissionRequest(request: PermissionRequest) = request.grant(request.resources)
}
