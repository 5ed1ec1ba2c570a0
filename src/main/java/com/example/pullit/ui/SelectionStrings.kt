package com.example.pullit.ui

/**
 * Count-dependent entries are functions, so text is built for each selection size.
 */
data class SelectionStrings(
    val selectionCount: (Int) -> String,
    val deleteSelectedConfirm: (Int) -> String,
    val deleteSelectedTitle: String,
    val exitSelection: String,
    val undoCookbookDelete: String
)
