package com.telvabex.app.ui.order

/** Source filter for the brief list, with its display label. */
enum class BriefSource(val label: String) { All("All"), WhatsApp("WhatsApp"), Shop("Shop") }
