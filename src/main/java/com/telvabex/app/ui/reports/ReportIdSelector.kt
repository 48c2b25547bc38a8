package com.telvabex.app.ui.reports

import com.telvabex.app.data.ReportItemDto

/** Key selector for [ReportItemDto] rows: the report id. */
object ReportIdSelector : (ReportItemDto) -> Long {
    /**
     * Ids act as row keys, so two rows sharing an id collide.
     */
    override fun invoke(it: ReportItemDto): Long = it.id
}
