package com.telvabex.app.ui.components

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File
import kotlin.math.log10
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/** Holder de grabación de voz (MediaRecorder, códec OGG/OPUS). Devuelve archivo + duración. */
class RecorderHolder {
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startMs: Long = 0L
    private var pauseStartMs: Long = 0L    // instante en que se pausó (0 = corriendo)
    private var pausedTotalMs: Long = 0L   // tiempo acumulado en pausa, descontado de la duración

    /** Arranca. Devuelve true si la grabación inició (false si falló). */
    fun start(ctx: Context): Boolean {
        // Any earlier recording is discarded first, so calling start() twice never leaks the old
        // recorder or its file.
        cancel()
        return try {
            val f = File(ctx.cacheDir, "voice_${System.currentTimeMillis()}.ogg")
            file = f
            // From API 31 the recorder takes a Context; older levels only have the no-argument
            // constructor.
            val rec = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(ctx) else MediaRecorder()
            // Held in the fields at once, so the cleanup below releases it if a later step throws.
            recorder = rec
            rec.setAudioSource(MediaRecorder.AudioSource.MIC)
            rec.setOutputFormat(MediaRecorder.OutputFormat.OGG)
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.OPUS)
            rec.setAudioChannels(1)
            rec.setAudioEncodingBitRate(32000)
            rec.setAudioSamplingRate(48000)
            rec.setOutputFile(f.absolutePath)
            // prepare() must come before start(); if either throws, the catch releases the
            // recorder and deletes the partial file.
            rec.prepare()
            rec.start()
            startMs = System.currentTimeMillis()
            pauseStartMs = 0L
            pausedTotalMs = 0L
            true
        } catch (_: Throwable) {
            cleanup(deleteFile = true)
            false
        }
    }

    /**
     * Nivel de entrada actual (0..1) en escala logarítmica (dBFS). Solo lectura, no toca el grafo de audio.
     */
    fun amplitude01(): Float {
        val rec = recorder ?: return 0f
        return try {
            val amp = rec.maxAmplitude.coerceAtLeast(0)
            if (amp <= 0) return 0f
            // Example: amplitude 3277 gives norm ≈ 0.1, which is -20 dB, so the level is (−20 +
            // 45) / 40 = 0.625. The 0.0001 floor caps silence at -80 dB.
            val norm = (amp / 32767f).coerceIn(0.0001f, 1f)
            val db = 20f * log10(norm)     // ~ -80 (silencio) ... 0 (pico)
            ((db + 45f) / 40f).coerceIn(0f, 1f)   // ventana -45..-5 dBFS
        } catch (_: Throwable) { 0f }
    }

    /** Pausa la grabación (no se escribe audio mientras dura la pausa). */
    fun pause() {
        try {
            recorder?.pause()
            pauseStartMs = System.currentTimeMillis()
        } catch (_: Throwable) { /* ignore */ }
    }

    /** Reanuda y acumula el tiempo pausado (se descuenta de la duración final). */
    fun resume() {
        try {
            recorder?.resume()
            // pauseStartMs of 0 means running, so resume() without a prior pause adds nothing.
            if (pauseStartMs > 0) pausedTotalMs += System.currentTimeMillis() - pauseStartMs
            pauseStartMs = 0L
        } catch (_: Throwable) { /* ignore */ }
    }

    /** Termina y devuelve el resultado, o null si falló (archivo vacío). SIEMPRE libera. La duración descuenta las pausas. */
    fun finish(): RecordResult? {
        val rec = recorder ?: return null
        val f = file
        // Finishing while paused also subtracts the open pause. Example: 10000 ms elapsed, 2000 ms
        // earlier pauses and 1000 ms current pause give a duration of 7000 ms.
        val pausedNow = if (pauseStartMs > 0) System.currentTimeMillis() - pauseStartMs else 0L
        val dur = (System.currentTimeMillis() - startMs) - pausedTotalMs - pausedNow
        // stop() can throw, for example when no audio was written. The error is ignored so
        // release() still runs and the file-length check decides the result.
        try { rec.stop() } catch (_: Throwable) { /* ignore */ }
        try {
            rec.release()
            recorder = null
            file = null
            return if (f != null && f.exists() && f.length() > 0) RecordResult(f, dur) else { f?.delete(); null }
        } catch (_: Throwable) {
            cleanup(deleteFile = true)
            return null
        }
    }

    /** Descarta la grabación en curso y borra el archivo. */
    fun cancel() {
        // Skipped when nothing is active, so repeated calls are no-ops.
        if (recorder == null && file == null) return
        try { recorder?.stop() } catch (_: Throwable) { /* ignore */ }
        cleanup(deleteFile = true)
    }

    private fun cleanup(deleteFile: Boolean) {
        try { recorder?.release() } catch (_: Throwable) { /* ignore */ }
        recorder = null
        if (deleteFile) file?.delete()
        file = null
    }
}
