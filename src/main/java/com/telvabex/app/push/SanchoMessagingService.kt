/*
 * Handles FCM events. On token refresh it registers the token through SanchoRepository on the IO
 * dispatcher. For each message it takes the title and body from the notification payload, then the
 * data map, then fixed defaults, ensures the channel exists and posts through Notify.
 */
package com.telvabex.app.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.telvabex.app.data.SanchoRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives FCM push: registers this device's token with the backend on
 * refresh, and shows a notification for each incoming message.
 */
class SanchoMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // Failures are swallowed, so a failed registration is neither reported nor retried
            // here.
            runCatching { SanchoRepository.getInstance().registerDevice(token) }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val title = message.notification?.title ?: message.data["title"] ?: "Rocoto"
        val body = message.notification?.body ?: message.data["body"] ?: "New message"
        Notify.ensureChannel(this)
        Notify.show(
            ctx = this,
            title = title,
            body = body,
            phone = message.data["phone"],
            name = message.data["name"] ?: title,
        )
    }
}
