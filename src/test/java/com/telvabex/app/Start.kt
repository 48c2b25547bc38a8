package com.telvabex.app

import android.content.Intent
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

/**
 * The start command (README): does the host's part and no more. It starts the stand-in backend,
 * points ApiClient.base at it, starts MainActivity under Robolectric, opening the route given as
 * -Droute=... (a navigation route such as "inbox", handed on as the intent's "route" extra), and writes target/screen.png.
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
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val route = System.getProperty("route").orEmpty()
        val intent = Intent().setClassName("com.telvabex.app", MainActivity::class.java.name)
        if (route.isNotBlank()) intent.putExtra("route", route)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + (System.getProperty("waitMs") ?: "3000").toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screen.png")
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Start: ${route.ifBlank { "home" }} -> ${out.absolutePath} (${root.width}x${root.height})")
    }

}
