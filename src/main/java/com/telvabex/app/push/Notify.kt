/*
 * Posts notifications that open MainActivity with the sender's phone and name as extras. Callers
 * run ensureChannel before show so the CHANNEL_ID channel exists. show keys each notification by
 * the phone, or by the title when phone is null, so a newer message from the same sender replaces
 * the older one.
 */
package com.telvabex.app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.telvabex.app.MainActivity
import com.telvabex.app.R

/** Builds and posts incoming-message notifications. */
object Notify {
    fun ensureChannel(ctx: Context) {
        val mgr = ctx.getSystemService(NotificationManager::class.java)!!
        // Creation is skipped when the channel already exists, so repeated calls keep its current
        // settings.
        if (mgr.getNotificationChannel(CHANNEL_ID) == null) {
            val ch = NotificationChannel(
                CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = "Incoming WhatsApp messages"
                enableVibration(true)
            }
            mgr.createNotificationChannel(ch)
        }
    }

    fun show(ctx: Context, title: String, body: String, phone: String? = null, name: String? = null) {
        val intent = Intent(ctx, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and hands it the new intent
            // instead of stacking another copy.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (!phone.isNullOrBlank()) {
                putExtra("phone", phone)
            }
            if (!name.isNullOrBlank()) {
                putExtra("name", name)
            }
        }
        // This value is both the request code and the notification id. FLAG_UPDATE_CURRENT then
        // swaps in the newest extras when a code is reused.
        val rc = (phone ?: title).hashCode()
        val pi = PendingIntent.getActivity(
            ctx, rc, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notif = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pi)
            .build()
        ContextCompat.getSystemService(ctx, NotificationManager::class.java)
            ?.notify(rc, notif)
    }
}
