package com.telvabex.app.ui.reports

/** Default content type for list items: always null. */
object NoContentType : (Any?) -> Any? {
    /**
     * Returning null puts every item in one shared content type.
     */
    override fun invoke(it: Any?): Any? = null
}
