package com.telvabex.app.ui.components

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.random.Random

/**
 * The app's one audio player for message media: a single note plays at a time, and its state is
 * observable so every chip and player bar showing that URL follows it.
 */
object VoicePlayback {
    private var player: MediaPlayer? = null
    private var prepared = false
    private var startAtMs = 0L

    var url by mutableStateOf<String?>(null)
        private set
    var playing by mutableStateOf(false)
        private set
    var positionMs by mutableLongStateOf(0L)
        private set
    var durationMs by mutableLongStateOf(0L)
        private set

    /** Plays [url] from the start, or pauses / resumes it when it is already the current note. */
    fun toggle(ctx: Context, url: String) {
        val p = player
        if (p == null || this.url != url) return playFromMs(ctx, url, 0L)
        if (!prepared) return
        if (playing) p.pause() else p.start()
        playing = !playing
    }

    /** Plays [url] from [ms], loading it first when another note (or none) is current. */
    fun playFromMs(ctx: Context, url: String, ms: Long) {
        val p = player
        if (p != null && this.url == url && prepared) {
            seekTo(ms)
            p.start()
            playing = true
            return
        }
        stop()
        val mp = MediaPlayer()
        player = mp
        this.url = url
        startAtMs = ms
        positionMs = ms
        try {
            mp.setDataSource(ctx, Uri.parse(url))
            mp.setOnPreparedListener {
                prepared = true
                durationMs = it.duration.toLong()
                if (startAtMs > 0) it.seekTo(startAtMs.toInt())
                it.start()
                playing = true
            }
            mp.setOnCompletionListener { playing = false; positionMs = durationMs }
            mp.setOnErrorListener { _, _, _ -> stop(); true }
            mp.prepareAsync()
        } catch (_: Exception) {
            stop()
        }
    }

    fun seekTo(ms: Long) {
        val clamped = if (durationMs > 0) ms.coerceIn(0L, durationMs) else ms.coerceAtLeast(0L)
        if (prepared) player?.seekTo(clamped.toInt()) else startAtMs = clamped
        positionMs = clamped
    }

    fun seekFraction(f: Float) = seekTo((f.coerceIn(0f, 1f) * durationMs).toLong())

    /** Reads the player's position into [positionMs]; callers poll it while playing. */
    fun tick() {
        val p = player ?: return
        if (prepared && playing) positionMs = p.currentPosition.toLong()
    }

    fun pauseIfUrl(url: String) {
        if (this.url == url && playing) {
            player?.pause()
            playing = false
        }
    }

    fun stop() {
        player?.release()
        player = null
        prepared = false
        url = null
        playing = false
        positionMs = 0L
        durationMs = 0L
    }
}

/** m:ss, e.g. 65_000 → "1:05"; minutes are not capped. */
fun formatMs(ms: Long): String {
    val s = (ms.coerceAtLeast(0L) / 1000).toInt()
    return "%d:%02d".format(s / 60, s % 60)
}

/**
 * A stand-in waveform for a note whose amplitudes are unknown: 48 bars in 0.15..1, the same for
 * the same URL every time. Never empty.
 */
fun waveformFor(url: String?): List<Float> {
    val rnd = Random(url?.hashCode() ?: 0)
    return List(48) { i ->
        val envelope = kotlin.math.sin(i * Math.PI / 48).toFloat()
        (0.15f + 0.85f * rnd.nextFloat() * (0.5f + 0.5f * envelope)).coerceIn(0.15f, 1f)
    }
}
