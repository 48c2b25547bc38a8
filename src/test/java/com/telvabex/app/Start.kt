package com.telvabex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.telvabex.app.data.ApiClient
import com.telvabex.app.stub.StandInBackend
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** A frame of the looper's clock. */
private val FRAME = Duration.ofMillis(16)

/**
 * Frames with nothing loading before the screen counts as settled: 480 ms of the looper's clock,
 * longer than the route transitions (220 ms) and the longest motion token (durOverlay, 380 ms).
 */
private const val QUIET_FRAMES = 30

/**
 * The start command (README): does the host's part and no more. It starts the stand-in backend,
 * points ApiClient.base at it, starts MainActivity under Robolectric, opens the route given as
 * -Droute=... (a navigation route such as "inbox") through requestedRoute, and writes
 * target/screen.png once the screen has settled.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class Start {
    @Test
    fun run() {
        ApiClient.base = StandInBackend.start()
        // Frames come every 16 ms of the looper's clock, so endless animations can't hold it still.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(FRAME)
        val route = System.getProperty("route").orEmpty()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (route.isNotBlank()) activity.requestedRoute.value = route
        settle()
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screen.png")
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Start: ${route.ifBlank { "home" }} -> ${out.absolutePath} (${root.width}x${root.height})")
    }

    /**
     * Advances the looper's clock a frame at a time until [QUIET_FRAMES] frames in a row pass with
     * nothing loading. While a load is out the clock stands still, so no poll or timeout runs ahead
     * of the reply.
     */
    private fun settle() {
        var quiet = 0
        while (quiet < QUIET_FRAMES) {
            if (loading()) {
                quiet = 0
                Thread.sleep(5)
                continue
            }
            shadowOf(Looper.getMainLooper()).idleFor(FRAME)
            quiet++
        }
    }

    /** A call to the stand-in is out, or a coroutine worker (where the app's loads run) is at work. */
    private fun loading() = ApiClient.http.dispatcher.runningCallsCount() > 0 ||
        Thread.getAllStackTraces().keys.any { it.name.startsWith("DefaultDispatcher-worker") && it.state == Thread.State.RUNNABLE }
}
