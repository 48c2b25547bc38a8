package com.telvabex.app.ui.agents

import com.telvabex.app.data.ExcelColumnDto

// Fixed lists that the agent settings UI reads: tone presets, send cadences, export field
// labels and the standard spreadsheet columns.

private val VIBES = listOf(
    Triple("warm", "Warm & personal", "Friendly, uses the customer's name, a human touch."),
    Triple("brief", "Short & direct", "Minimal words — confirms the essentials, nothing more."),
    Triple("formal", "Formal", "Polite and professional. Usted, no slang."),
    Triple("playful", "Playful", "Light, a little character, the odd emoji."),
    Triple("custom", "Custom", "Follow only the house style you write below."),
)

// Send cadence key to (title, description).
private val CADENCES = listOf(
    "each_order" to ("Each order" to "An Excel for every order you approve"),
    "every_n" to ("Every N orders" to "Batch and send after a set number"),
    "scheduled" to ("At a set time" to "The whole day together, once daily"),
    "manual_only" to ("Manual only" to "Nothing automatic — use Send now")
)

// Export field key to its display label.
private val EXPORT_FIELDS = listOf(
    "fecha" to "Date",
    "cliente" to "Customer",
    "producto" to "Product",
    "cantidad" to "Qty",
    "unidad" to "Unit",
    "precio" to "Price",
    "nota" to "Note"
)

/**
 * Each second argument reuses a key from EXPORT_FIELDS, in the same order, but "nota" has no
 * standard column here. The third argument counts up from 0 in list order, reaching 5 for
 * "precio", so reordering entries means renumbering them too.
 */
private val STANDARD_COLUMNS = listOf(
    ExcelColumnDto("Fecha", "fecha", 0),
    ExcelColumnDto("Cliente", "cliente", 1),
    ExcelColumnDto("Producto", "producto", 2),
    ExcelColumnDto("Cantidad", "cantidad", 3),
    ExcelColumnDto("Unidad", "unidad", 4),
    ExcelColumnDto("Precio", "precio", 5),
)
