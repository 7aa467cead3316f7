/*
 * Lists the four top-level tabs. Each has a label, a filled icon for the selected state and an
 * outlined icon otherwise. Declaration order is ordinal order, so the entries run Peg, Flows,
 * Search, Me.
 */
package com.sellero.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.automirrored.outlined.TrendingUp
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.ui.graphics.vector.ImageVector

enum class MainTab(
    val label: String,
    val iconSelected: ImageVector,
    val iconUnselected: ImageVector,
) {
    Peg("Peg", Icons.Filled.Shield, Icons.Outlined.Shield),
    /**
     * The AutoMirrored icons flip in right-to-left layouts.
     */
    Flows("Flows", Icons.AutoMirrored.Filled.TrendingUp, Icons.AutoMirrored.Outlined.TrendingUp),
    Search("Search", Icons.Filled.Search, Icons.Outlined.Search),
    Me("Me", Icons.Filled.Person, Icons.Outlined.Person),
}
