/*
 * Lists the player UI modes; each holds its constant name as a string.
 */
package com.torlatro.android.screens.tv.player

enum class PlayerUiState(val playerState: String) {
    FULL_SCREEN("FULL_SCREEN"),
    SHRUNKED_INFO("SHRUNKED_INFO"),
    SHRUNKED_COMMENTS("SHRUNKED_COMMENTS"),
    QUALITY_DIALOG("QUALITY_DIALOG")
}
