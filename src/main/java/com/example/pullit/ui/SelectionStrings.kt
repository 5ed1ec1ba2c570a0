/*
 * Holds selection-mode UI text; count-based messages are functions of the selected count.
 */
package com.example.pullit.ui

data class SelectionStrings(
    val selectedCount: (Int) -> String,
    val confirmDeleteMessage: (Int) -> String,
    val deleteSelected: String,
    val selectionMode: String,
    val undo: String
)
