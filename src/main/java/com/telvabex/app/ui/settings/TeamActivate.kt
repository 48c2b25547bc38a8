package com.telvabex.app.ui.settings

import androidx.compose.runtime.MutableState
import com.telvabex.app.data.SanchoRepository
import com.telvabex.app.data.TeamDto

/**
 * Activates the team. On success, stores the active slug from the response;
 * on failure, leaves it unchanged. Clears the switching marker either way.
 */
suspend fun activateTeam(
    repo: SanchoRepository,
    team: TeamDto,
    active: MutableState<String>,
    switching: MutableState<String?>,
) {
    // The stored slug comes from the response, not team.slug.
    runCatching { repo.setActiveTeam(team.slug) }
        .onSuccess { r -> active.value = r.active }
    // Runs after success or failure, so the marker never stays set.
    switching.value = null
}
