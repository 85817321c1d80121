/*
 * One-off events the category screen's view model emits; currently only login navigation.
 */
package com.torlatro.android.screens.tv.category

sealed class TorlatroCategoryUiEvents {
    data object  NavigateToLogin : TorlatroCategoryUiEvents()
}
