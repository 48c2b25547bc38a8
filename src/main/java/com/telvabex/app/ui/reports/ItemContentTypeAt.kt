package com.telvabex.app.ui.reports

/** Content type for the item at [index]. */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Indexes items like ItemKeyAt, so an out-of-range index throws too.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
