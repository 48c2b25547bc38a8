/*
 * Runs SanchoMessagingService under Robolectric and checks its effects. onNewToken must reach
 * StandInBackend's device list, and onMessageReceived must post a notification on the Messages
 * channel whose content intent, handed to MainActivity, opens the sender's conversation.
 * Notifications are read through the shadow of the system NotificationManager.
 */
package com.telvabex.app.push

import android.app.NotificationManager
import android.os.Bundle
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import com.google.firebase.messaging.RemoteMessage
import com.telvabex.app.BackendRule
import com.telvabex.app.MainActivity
import com.telvabex.app.stub.StandInBackend
import com.telvabex.app.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 29 (and job 2 with the app open): push tokens and messages, through SanchoMessagingService. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PushTest {
    /**
     * Order 0 makes the backend rule the outer one, so its setup runs before the compose rule's
     * and its teardown after.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * Lazy, so the service is created and its onCreate run inside the test, after both rules are
     * in place.
     */
    private val service by lazy { Robolectric.setupService(SanchoMessagingService::class.java) }
    private val manager by lazy { getApplicationContext<Context>().getSystemService(NotificationManager::class.java)!! }
    private val notifications by lazy { shadowOf(manager) }

    /**
     * Builds a RemoteMessage from string extras only; with no pairs, the message has no title,
     * body or phone.
     */
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } })

    @Test fun aNewTokenIsRegistered() {
        service.onNewToken("token-1")
        // The test polls the backend's device list for up to 8 s rather than checking once after
        // onNewToken returns.
        rule.waitUntil(8_000) { StandInBackend.inspect { "token-1" in it.devices } }
    }

    @Test fun aMessageIsNotifiedAndItsNotificationOpensTheConversation() {
        service.onMessageReceived(message("title" to "Gil Butchers", "body" to "Same as Friday", "phone" to "+34600111001"))
        assertEquals("Messages", manager.getNotificationChannel(CHANNEL_ID).name)
        val posted = notifications.allNotifications.single()
        assertEquals("Gil Butchers", posted.extras.getString("android.title"))
        assertEquals("Same as Friday", posted.extras.getString("android.text"))
        // The activity is brought up to its home screen before the saved content intent is
        // delivered through newIntent, as when the app is already open.
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        rule.waitForText("Daily brief")
        app.newIntent(shadowOf(posted.contentIntent).savedIntent)
        rule.waitForText("Morning! Same as last Friday please, and add some chorizo.")
        app.pause().stop().destroy()
    }

    @Test fun theNotificationPayloadWinsAndBlanksFallBack() {
        // This message's gcm.n. title and body must win over its plain title data; the empty
        // message that follows must fall back to defaults.
        service.onMessageReceived(message("gcm.n.e" to "1", "gcm.n.title" to "Ruiz Butchers", "gcm.n.body" to "Call me", "title" to "ignored"))
        service.onMessageReceived(message())
        // Splits the notifications on the fallback title, then single() asserts that each message
        // posted exactly one notification.
        val (fromPayload, bare) = notifications.allNotifications.partition { it.extras.getString("android.title") != "Rocoto" }
            .let { (a, b) -> a.single() to b.single() }
        assertEquals("Ruiz Butchers", fromPayload.extras.getString("android.title"))
        assertEquals("Call me", fromPayload.extras.getString("android.text"))
        assertEquals("Rocoto", bare.extras.getString("android.title"))
        assertEquals("New message", bare.extras.getString("android.text"))
        val intent = shadowOf(bare.contentIntent).savedIntent
        assertFalse(intent.hasExtra("phone"))
        assertEquals("Rocoto", intent.getStringExtra("name"))
    }
}
