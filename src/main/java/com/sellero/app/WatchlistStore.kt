package com.sellero.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import org.json.JSONArray
import org.json.JSONException

/**
 * Persists the user's pinned pegs in an observable state.
 *
 * All writes go through toggle(): flip membership, update the observable state,
 * persist the JSON array. Corrupt or missing state reads back as an empty
 * watchlist.
 */
object WatchlistStore {
    private const val PREFS_NAME = "sellero_watchlist"
    private const val KEY_ROWS = "watchlist_rows"

    private val rowsState: MutableState<List<StableRow>> = mutableStateOf<List<StableRow>>(emptyList())
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Fail safe: corrupt local state reads back as an empty watchlist.
        rowsState.value = runCatching { load() }.getOrDefault(emptyList())
    }

    fun all(): List<StableRow> = rowsState.value

    fun isStarred(id: String): Boolean = rowsState.value.any { it.id == id }

    fun toggle(row: StableRow) {
        val current = rowsState.value
        // Membership is by id only; removal drops every row with that id.
        val updated = if (isStarred(row.id)) {
            current.filterNot { it.id == row.id }
        } else {
            current + row
        }
        rowsState.value = updated
        persist(updated)
    }

    @Throws(JSONException::class)
    private fun load(): List<StableRow> {
        val json = prefs?.getString(KEY_ROWS, null) ?: return emptyList()
        if (json.isBlank()) return emptyList()
        val array = JSONArray(json)
        return (0 until array.length()).mapNotNull {
            // A row that fails to parse is skipped, so one bad entry does not empty the whole
            // list.
            runCatching { StablesApiClient.parseRow(array.getJSONObject(it)) }.getOrNull()
        }
    }

    private fun persist(rows: List<StableRow>) {
        val array = JSONArray()
        // A row whose toJson() throws is left out of the array, so it stays in memory but is gone
        // after the next load.
        rows.forEach { row -> runCatching { array.put(row.toJson()) } }
        // Before init() prefs is null and nothing is written; apply() saves asynchronously.
        prefs?.edit()?.putString(KEY_ROWS, array.toString())?.apply()
    }
}
