/*
 * Lists the dialog button styles; IOSDialogAction defaults to Default.
 */
package com.example.pullit.ui.components

enum class IOSDialogActionStyle {
    Default,
    Cancel,
    Destructive
}
