package com.telvabex.app.ui.agents

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.telvabex.app.data.ExcelColumnDto
import com.telvabex.app.ui.components.squishClick
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * Stateless editor. The caller owns the column list, and every edit sends a complete new list
 * through onChange. An empty list stands for the standard layout.
 */
@Composable
fun ExportColumnsEditor(columns: List<ExcelColumnDto>, onChange: (List<ExcelColumnDto>) -> Unit) {
    // Renumbers index to match list position on every commit, so moves, removals and appends never
    // leave gaps or duplicates. For example, removing the middle of indices 0,1,2 commits 0,1.
    fun commit(list: List<ExcelColumnDto>) = onChange(list.mapIndexed { idx, c -> c.copy(index = idx) })
    val t = tokens()
    Column(verticalArrangement = Arrangement.spacedBy(t.space.sm), horizontalAlignment = Alignment.Start) {
        // The edit callbacks capture i and columns from this composition, so each edit is applied
        // to the list as last passed in.
        if (columns.isEmpty()) {
            // No custom layout yet: show the standard columns with an option to customise
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(t.radius.card))
                    .background(t.color.surface)
                    .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
                    .padding(horizontal = t.space.lg, vertical = t.space.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(t.button.md)
                        .clip(RoundedCornerShape(t.radius.base))
                        .background(t.color.saffronDim),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Rounded.Description, null, Modifier.size(t.icon.md), tint = t.color.saffronText)
                }
                Spacer(Modifier.width(t.space.md))
                // Weight makes the text take the remaining width, which keeps the Customise pill
                // at the row's end.
                Column(Modifier.weight(1f)) {
                    Text("Standard columns", style = SanchoType.label, color = t.color.fg)
                    Text(
                        "Fecha · Cliente · Producto · Cantidad · Unidad · Precio",
                        style = SanchoType.caption,
                        color = t.color.muted,
                    )
                }
                Spacer(Modifier.width(t.space.sm))
                // Commits STANDARD_COLUMNS as an explicit list, so on the next pass the editor
                // branch shows those columns for editing.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(t.radius.pill))
                        .background(t.color.surface2)
                        .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.pill))
                        .squishClick { commit(STANDARD_COLUMNS) }
                        .padding(horizontal = t.space.md, vertical = t.space.xs),
                ) {
                    Text("Customise", style = SanchoType.labelSm, color = t.color.saffronText)
                }
            }
        } else {
            // Customised layout — edit, reorder, or remove the defined columns
            columns.forEachIndexed { i, col ->
                ColumnEditRow(
                    column = col,
                    isFirst = i == 0,
                    isLast = i == columns.lastIndex,
                    onHeaderChange = { h -> commit(columns.toMutableList().also { it[i] = col.copy(header = h) }) },
                    onFieldChange = { f -> commit(columns.toMutableList().also { it[i] = col.copy(field = f) }) },
                    onMoveUp = { if (i > 0) commit(columns.toMutableList().also { val mv = it.removeAt(i); it.add(i - 1, mv) }) },
                    onMoveDown = { if (i < columns.lastIndex) commit(columns.toMutableList().also { val mv = it.removeAt(i); it.add(i + 1, mv) }) },
                    onRemove = { commit(columns.toMutableList().also { it.removeAt(i) }) },
                )
            }
            // New columns take the first EXPORT_FIELDS entry not already in use. Once every field
            // is taken, this falls back to the first entry, so a field can appear twice.
            val used = columns.map { it.field }.toSet()
            val nextField = EXPORT_FIELDS.firstOrNull { it.first !in used }?.first
                ?: EXPORT_FIELDS.first().first
            // Appends a column with an empty header. Its index of columns.size already equals its
            // position.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(t.radius.card))
                    .background(t.color.surface2)
                    .border(t.stroke.hairline, t.color.border, RoundedCornerShape(t.radius.card))
                    .squishClick { commit(columns + ExcelColumnDto("", nextField, columns.size)) }
                    .padding(horizontal = t.space.lg, vertical = t.space.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Rounded.Add, null, Modifier.size(t.icon.md), tint = t.color.saffronText)
                Spacer(Modifier.width(t.space.sm))
                Text("Add a column", style = SanchoType.label, color = t.color.saffronText)
            }
        }
        // Shown under both the standard and customised layouts.
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = t.space.xxs)) {
            Icon(Icons.Rounded.Info, null, Modifier.size(t.icon.sm), tint = t.color.faint)
            Spacer(Modifier.width(t.space.sm))
            Text(
                "This is the default layout. A customer whose bookkeeper needs different columns " +
                    "gets their own — set from that customer's profile.",
                style = SanchoType.caption, color = t.color.faint,
            )
        }
    }
}
