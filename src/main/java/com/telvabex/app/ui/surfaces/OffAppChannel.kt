/*
 * One off-app destination: its name, what happens there, and connection state.
 */
package com.telvabex.app.ui.surfaces

data class OffAppChannel(val name: String, val detail: String, val state: ChannelState)
