/*
 * Declares three sort orders, NEWEST, OLDEST and NAME, with no attached data.
 */
package com.example.pullit.viewmodel

enum class SortOrder {
    NEWEST,
    OLDEST,
    NAME
}
