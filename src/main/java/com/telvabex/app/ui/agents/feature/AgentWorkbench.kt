package com.telvabex.app.ui.agents.feature

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.telvabex.app.data.AgentMetricsDto
import com.telvabex.app.data.AgentTaskDto
import com.telvabex.app.data.RecommendationDto
import com.telvabex.app.data.SanchoRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The control surface for one agent.
 *
 * It owns the agent's tasks, open recommendations and metrics, exposes the three
 * task actions (enabled, cadence, run now), per-recommendation accept/dismiss,
 * and a kind-filtered slice of the list.
 *
 * State is observable Compose state so a panel re-renders when tasks or
 * recommendations change, and each mutator applies the change locally and then
 * reconciles with the backend. Failures leave the local state untouched rather
 * than crashing the panel: the screen stays usable and the next [refresh] reloads it.
 */
class AgentWorkbench(
    val agent: String,
    private val repo: SanchoRepository,
    private val scope: CoroutineScope,
) {
    var tasks by mutableStateOf<List<AgentTaskDto>>(emptyList())
        private set

    var recommendations by mutableStateOf<List<RecommendationDto>>(emptyList())
        private set

    var metrics by mutableStateOf<AgentMetricsDto?>(null)
        private set

    var loaded by mutableStateOf(false)
        private set

    /** Load (or reload) this agent's tasks, open recommendations and metrics. */
    fun refresh() {
        scope.launch {
            // Each fetch is caught on its own, so one failure keeps that field's previous value
            // without blocking the other two.
            runCatching { repo.agentTasks(agent) }.getOrNull()?.let { tasks = it }
            runCatching { repo.recommendations(agent) }.getOrNull()?.let { recommendations = it }
            runCatching { repo.agentMetrics(agent) }.getOrNull()?.let { metrics = it }
            // Set even when every fetch failed, so "loaded" means one attempt finished, not that
            // data arrived.
            loaded = true
        }
    }

    /** Enable or disable a background task, then reconcile. */
    fun toggle(task: AgentTaskDto, enabled: Boolean) {
        tasks = tasks.map {
            if (it.task_key == task.task_key) it.copy(enabled = enabled) else it
        }
        scope.launch {
            runCatching { repo.setAgentTask(agent, task.task_key, enabled) }
            // The result of setAgentTask is ignored; the reloaded list replaces the optimistic
            // one, and if the reload fails the optimistic value stays.
            runCatching { repo.agentTasks(agent) }.getOrNull()?.let { tasks = it }
        }
    }

    /** Change a task's run cadence, then reconcile. */
    fun setCadence(task: AgentTaskDto, cadence: String) {
        tasks = tasks.map {
            if (it.task_key == task.task_key) it.copy(cadence = cadence) else it
        }
        scope.launch {
            // Only cadence is passed, by name, so the enabled flag is left out of this call.
            runCatching { repo.setAgentTask(agent, task.task_key, cadence = cadence) }
            runCatching { repo.agentTasks(agent) }.getOrNull()?.let { tasks = it }
        }
    }

    /** Run a task once on demand and pull the resulting state. */
    fun run(task: AgentTaskDto) {
        tasks = tasks.map {
            if (it.task_key == task.task_key) it.copy(running = true) else it
        }
        scope.launch {
            runCatching { repo.runAgentTask(agent, task.task_key) }
            // This reload is the only place running is cleared; if it fails, the task shows as
            // running until a later reload.
            runCatching { repo.agentTasks(agent) }.getOrNull()?.let { tasks = it }
            runCatching { repo.recommendations(agent) }.getOrNull()?.let { recommendations = it }
        }
    }

    /** Accept a recommendation: drop it locally then confirm with the server. */
    fun accept(rec: RecommendationDto) {
        // Matched by id, so every entry sharing that id is dropped.
        recommendations = recommendations.filterNot { it.id == rec.id }
        scope.launch {
            runCatching { repo.acceptRecommendation(rec.id) }
            runCatching { repo.recommendations(agent) }.getOrNull()?.let { recommendations = it }
            // Only accept reloads metrics; dismiss leaves them as they were.
            runCatching { repo.agentMetrics(agent) }.getOrNull()?.let { metrics = it }
        }
    }

    /** Dismiss a recommendation: drop it locally then confirm with the server. */
    fun dismiss(rec: RecommendationDto) {
        recommendations = recommendations.filterNot { it.id == rec.id }
        scope.launch {
            runCatching { repo.dismissRecommendation(rec.id) }
            runCatching { repo.recommendations(agent) }.getOrNull()?.let { recommendations = it }
        }
    }

    /** Recommendations belonging to any of [kinds], for a panel's tabs/sections. */
    fun recommendationsByKind(vararg kinds: String): List<RecommendationDto> =
        recommendations.filter { it.kind in kinds }
}
