/*
 * Renders the report card at one list index and runs its resolve flow. Resolving adds the id to
 * the shared resolving set and then calls the repository in the given scope. On success the report
 * is dropped from the shared reports state. On failure the id is removed from the set again, so
 * the card can be resolved again.
 */
package com.telvabex.app.ui.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telvabex.app.data.ReportItemDto
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.ui.theme.Haptics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Item content of the reports list: one [ReportCard] per report, with an open action for
 * phone-scoped reports and a resolve action that removes the report on success.
 */
class ReportItemContent(
    private val items: List<Any?>,
    private val onOpenCustomer: (String) -> Unit,
    private val resolving: MutableState<Set<Long>>,
    private val haptics: Haptics,
    private val scope: CoroutineScope,
    private val repo: SanchoRepository,
    private val reports: MutableState<List<ReportItemDto>>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Assumes every entry in items is a ReportItemDto; any other entry throws here.
        val r = items[index] as ReportItemDto
        val contains = resolving.value.contains(r.id)
        // Keyed on the report and the callback, so the open lambda is rebuilt only when either one
        // changes.
        val onOpen =
            remember(r, onOpenCustomer) {
                {
                    scopeToPhone(r.scope)?.let(onOpenCustomer)
                    // The safe call gives Unit or null, so an explicit Unit makes this lambda
                    // match () -> Unit.
                    Unit
                }
            }
        ReportCard(
            r,
            contains,
            onOpen = onOpen,
            onResolve = {
                resolving.value = resolving.value + r.id
                haptics.tap()
                scope.launch {
                    // A thrown exception also counts as false, so it goes through the same
                    // rollback branch as a failed call.
                    val ok = runCatching { repo.resolveReport(r.id) }.getOrDefault(false)
                    if (ok) {
                        // Filters by id, so every row with this id leaves the list.
                        reports.value = reports.value.filterNot { it.id == r.id }
                        haptics.success()
                    } else {
                        resolving.value = resolving.value - r.id
                        haptics.warning()
                    }
                }
            },
        )
    }
}
