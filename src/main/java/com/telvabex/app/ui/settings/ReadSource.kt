package com.telvabex.app.ui.settings

/**
 * What the member is allowed to read. Turning one off has a named consequence.
 */
internal enum class ReadSource(
    val label: String,
    val detail: String,
    val whenOff: String,
) {
  /**
   * A new entry starts out allowed, because CockpitState defaults reads to every entry.
   */
  WhatsApp(
      "WhatsApp messages",
      "Voice notes, delivery-note photos and text that arrive at the business number.",
      "Without this it can't read incoming orders — you'll have to pass them in by hand.",
  ),
  Catalogue(
      "Your catalogue",
      "Products, prices and aliases to recognise \"the Iberian one\" or \"the usual\".",
      "Without this it can't tell which product each customer means, or at what price.",
  ),
}
