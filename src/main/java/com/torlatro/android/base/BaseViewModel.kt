/*
 * Base ViewModel that exposes a StateFlow of BaseUiState, which starts at InitialUiState, and a
 * SharedFlow of one-off events. Subclasses write _uiState and post events through sendEvent.
 */
package com.torlatro.android.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

open class BaseViewModel<UiState, Events> : ViewModel() {

    private val _events: MutableSharedFlow<Events> = MutableSharedFlow()
    val events: SharedFlow<Events> = _events.asSharedFlow()

    protected fun events(): SharedFlow<Events> {
        return _events.asSharedFlow()
    }

    /**
     * The launch in viewModelScope keeps the delay from blocking the caller, and it is cancelled
     * when the ViewModel is cleared. The flow has no replay or buffer, so an event sent while
     * nothing collects is dropped.
     */
    protected fun sendEvent(event: Events, delay: Long = 0L) {
        viewModelScope.launch {
            delay(delay)
            _events.emit(event)
        }
    }

    protected val _uiState: MutableStateFlow<BaseUiState<UiState>> =
        MutableStateFlow(BaseUiState.InitialUiState())
    val uiState: StateFlow<BaseUiState<UiState>> = _uiState.asStateFlow()
}
