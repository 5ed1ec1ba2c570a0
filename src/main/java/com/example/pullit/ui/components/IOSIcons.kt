/*
 * Gives each icon a name by meaning, mapped to a Material icon or to an IOSSymbols vector, so
 * every caller picks its icons in one place.
 */
package com.example.pullit.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.IosShare
import androidx.compose.material.icons.outlined.LocalFireDepartment
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Search
import androidx.compose.ui.graphics.vector.ImageVector

/** iOS SF Symbols 近似，统一语义命名。 */
object IOSIcons {
    val Share = Icons.Outlined.IosShare          // 分享面板样式
    /**
     * Heart is outlined and HeartFill is filled, so an off/on state can switch between the two
     * names.
     */
    val Heart = Icons.Outlined.FavoriteBorder
    val HeartFill = Icons.Filled.Favorite
    val Clock = Icons.Outlined.Schedule
    val Flame = Icons.Outlined.LocalFireDepartment
    /**
     * Both chevrons, Plus and Close come from IOSSymbols rather than the Material icon set.
     */
    val ChevronRight = IOSSymbols.chevronRight
    val ChevronLeft = IOSSymbols.chevronLeft
    val Trash = Icons.Outlined.Delete
    val Plus = IOSSymbols.plus
    val Search = Icons.Outlined.Search
    val Close = IOSSymbols.xMark
}
