package com.telvabex.app.ui.settings

/**
 * Top-level private, so only code in this file can use it.
 */
private data class Member(val name: String, val role: String)
