/*
 * Invokes the given menu-focus callback once, without suspending or using the scope.
 */
package com.torlatro.android.screens.tv.search

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.moveRightCoroutine(onMenuFocus: () -> Unit) {
    onMenuFocus()
}
