/*
 * Pairs a file with its duration in milliseconds.
 */
package com.telvabex.app.ui.components

import java.io.File

class RecordResult(val file: File, val durationMs: Long)
