/*
 * Pairs a dialog button title and style with its click callback.
 */
package com.example.pullit.ui.components

data class IOSDialogAction(
    val title: String,
    val style: IOSDialogActionStyle = IOSDialogActionStyle.Default,
    val onClick: () -> Unit
)
