/*
 * Channel id used both to create the channel and to build notifications.
 */
package com.telvabex.app.push

const val CHANNEL_ID = "sancho_messages"
