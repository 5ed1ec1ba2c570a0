/*
 * Sorts cookbooks by a saved id order and puts unlisted ones last; a null order keeps the input
 * order.
 */
package com.example.pullit.viewmodel

import com.example.pullit.data.model.Cookbook

internal suspend fun orderCookbooks(all: List<Cookbook>, order: List<String>?): List<Cookbook> {
    if (order == null) return all
    val byId = all.associateBy { it.id }
    // Unknown ids are skipped, so order [b,x] over [a,b] yields [b,a].
    val inOrder = order.mapNotNull { byId[it] }
    val rest = all.filter { it.id !in order }
    return inOrder + rest
}
