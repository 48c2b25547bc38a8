package com.telvabex.app.data.mock

/**
 * How sure the reader is of a line. Sent on the wire as the lower-case name.
 */
enum class Confidence { High, Medium, Low }
