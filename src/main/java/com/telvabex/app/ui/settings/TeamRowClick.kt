/*
 * Handles a tap on a team row by launching the repository's active-team switch in the given scope.
 * The team's slug is held as the switching marker meanwhile, and the slug from the response is
 * stored on success.
 */
package com.telvabex.app.ui.settings

import androidx.compose.runtime.MutableState
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.TeamDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Tap a team to activate it; the response carries the new active slug. */
class TeamRowClick(
    private val isActive: Boolean,
    private val team: TeamDto,
    private val scope: CoroutineScope,
    private val switching: MutableState<String?>,
    private val repo: SanchoRepository,
    private val active: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // A non-null marker blocks other taps until the launched call clears it.
        if (!isActive && switching.value == null) {
            switching.value = team.slug
            scope.launch {
                runCatching { repo.setActiveTeam(team.slug) }
                    .onSuccess { r -> active.value = r.active }
                switching.value = null
            }
        }
    }
}
