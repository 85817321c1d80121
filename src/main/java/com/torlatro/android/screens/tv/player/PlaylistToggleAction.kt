/*
 * Adapts a no-argument callback so that each call passes the captured playlist card to the view
 * model's addRemoveContentToPlaylist.
 */
package com.torlatro.android.screens.tv.player

import com.torlatro.android.network.models.UserPlaylistCardResponse

internal class PlaylistToggleAction(
    private val viewModel: TorlatroPlayerViewModel,
    private val userPlaylistCard: UserPlaylistCardResponse,
) : () -> Unit {
    override fun invoke() {
        viewModel.addRemoveContentToPlaylist(userPlaylistCard)
    }
}
