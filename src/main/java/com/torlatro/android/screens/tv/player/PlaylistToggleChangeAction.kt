/*
 * Serves as a Boolean change callback that passes the captured card to addRemoveContentToPlaylist.
 */
package com.torlatro.android.screens.tv.player

import com.torlatro.android.network.models.UserPlaylistCardResponse

internal class PlaylistToggleChangeAction(
    private val viewModel: TorlatroPlayerViewModel,
    private val userPlaylistCard: UserPlaylistCardResponse,
) : (Boolean) -> Unit {
    /**
     * The checked value is not passed on, so every change makes the same call whatever the new
     * state.
     */
    override fun invoke(checked: Boolean) {
        viewModel.addRemoveContentToPlaylist(userPlaylistCard)
    }
}
