/*
 * Sealed set of screen states: initial, loading, success, error and empty. Only SuccessUiState
 * holds a UI_STATE value. The covariant out parameter lets a state of a subtype be used where a
 * state of its supertype is expected.
 */
package com.torlatro.android.base

sealed class BaseUiState<out UI_STATE> {

    class InitialUiState<out UI_STATE> : BaseUiState<UI_STATE>()

    data class LoadingUiState<out UI_STATE>(
        val isPartial: Boolean = false,
        val isFooter: Boolean = false
    ) :
        BaseUiState<UI_STATE>()

    data class SuccessUiState<out UI_STATE>(val state: UI_STATE) :
        BaseUiState<UI_STATE>()

    /**
     * onTryAgainClicked defaults to a no-op, so callers without a retry action can leave it out.
     */
    data class ErrorUiState<out UI_STATE>(
        val throwable: Throwable,
        val onTryAgainClicked: () -> Unit = {}
    ) :
        BaseUiState<UI_STATE>()

    class EmptyUiState<out UI_STATE> : BaseUiState<UI_STATE>()

}
