/*
 * Keeps the main screen's nav-menu state and republishes each change as a success state on
 * _uiState. Every update passes through setMainUiState, which stores a private copy that the next
 * update is built from. initMenu fills the menu and starts collecting menu-update events from
 * EventBus; clicks, route changes and focus loss then replace the state by copying.
 */
package com.torlatro.android

import androidx.lifecycle.viewModelScope
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.BaseViewModel
import com.torlatro.android.base.event.EventBus
import com.torlatro.android.base.event.EventUpdateMenu
import com.torlatro.android.ui.tv.components.TorlatroNavBarMenuItem
import com.torlatro.android.ui.tv.components.TorlatroNavBarMenuItemType
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

class MainViewModel : BaseViewModel<MainUiState, MainUiEvents>() {

    private var lastEventUUID = ""
    /**
     * Source of truth for copy-based updates, read instead of unwrapping _uiState.
     */
    private var mainUiState = MainUiState()

    private fun setMainUiState(value: MainUiState) {
        mainUiState = value
        _uiState.update { BaseUiState.SuccessUiState(state = value) }
    }

    /**
     * Selection is matched by type, so every item sharing the clicked type becomes selected and
     * all others are cleared; an empty menu stays empty.
     */
    fun onMenuItemClicked(item: TorlatroNavBarMenuItem) {
        val newItems =
            mainUiState.menuItems.map { it.copy(isSelected = it.type == item.type) }
        setMainUiState(value = mainUiState.copy(menuItems = newItems))
    }

    fun onScreenRouteChanged(route: String) {
        setMainUiState(value = mainUiState.copy(currentScreenRoute = route))
    }

    /**
     * Only clears the flag; menu and route are kept.
     */
    fun onMenuFocusLost() {
        setMainUiState(value = mainUiState.copy(looseMenuFocus = false))
    }

    fun initMenu() {
        // The view model outlives a recreated screen, which calls this again: the collector and
        // the menu are set up only on the first call. Equal consecutive events are dropped.
        if (mainUiState.menuItems.isNotEmpty()) return
        // Bus events are narrowed to EventUpdateMenu and collected in viewModelScope, so
        // collection stops when the view model is cleared.
        EventBus
            .bus
            .filter { it is EventUpdateMenu }
            .mapLatest { it as EventUpdateMenu }
            .distinctUntilChanged()
            .onEach {
                // A non-negative idx selects the item at that position, e.g. idx 1 selects the
                // search entry and deselects home; an idx past the end selects nothing. A negative
                // idx only sets the flag.
                if (it.idx >= 0) {
                    val updatedItems =
                        mainUiState.menuItems.mapIndexed { index, item -> item.copy(isSelected = index == it.idx) }
                    setMainUiState(
                        mainUiState.copy(
                            menuItems = updatedItems,
                            looseMenuFocus = true
                        )
                    )
                } else {
                    setMainUiState(mainUiState.copy(looseMenuFocus = true))
                }
            }
            .launchIn(viewModelScope)

        // Home starts selected, and this order fixes the indexes that menu-update events refer to.
        setMainUiState(
            value = mainUiState.copy(
                menuItems = listOf(
                    TorlatroNavBarMenuItem(
                        title = "خانه",
                        icon = R.drawable.ic_home,
                        type = TorlatroNavBarMenuItemType.HOME,
                        isSelected = true
                    ),
                    TorlatroNavBarMenuItem(
                        title = "جست\u200cو\u200cجو",
                        icon = R.drawable.ic_searchbar,
                        type = TorlatroNavBarMenuItemType.SEARCH,
                        isSelected = false
                    ),
                    TorlatroNavBarMenuItem(
                        title = "پروفایل کاربر",
                        icon = R.drawable.ic_profile,
                        type = TorlatroNavBarMenuItemType.PROFILE,
                        isSelected = false
                    ),
                )
            )
        )
    }
}
