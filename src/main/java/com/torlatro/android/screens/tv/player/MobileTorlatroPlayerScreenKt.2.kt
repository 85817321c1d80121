package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torlatro.android.R

@Composable
private fun MobileAllPlaylistModal(
    modifier: Modifier = Modifier,
    viewModel: TorlatroPlayerViewModel,
    playerUiState: TorlatroPlayerUiState,
    bottomPadding: Int,
    onCloseBottomSheet: () -> Unit,
    onOpenNameDialog: () -> Unit,
) {
    val requester = remember { FocusRequester() }
    Box(modifier = modifier.fillMaxSize()) {
        // Padding comes before clickable, so only the 24dp icon responds to taps, not its 16dp
        // inset. The icon's bottom edge sits 40dp below the top.
        Image(
            painter = painterResource(id = R.drawable.ic_clear_24),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp)
                .clickable {
                    onCloseBottomSheet()
                }
                .size(24.dp)
                .align(Alignment.TopStart)
        )
        // The 48dp top padding clears the close icon's 40dp (16dp inset plus 24dp size), leaving
        // an 8dp gap.
        LazyColumn(modifier = Modifier
            .padding(top = 48.dp, bottom = 48.dp)
            .align(Alignment.TopCenter)
        ) {
            items(playerUiState.userPlaylistContents) { playlist ->
                MobileAllPlaylistModalItem(
                    playlist = playlist,
                    viewModel = viewModel
                )
            }
            // The footer is a single trailing item, so it always follows every playlist and still
            // shows when the list is empty.
            item {
                MobileAllPlaylistModalFooter {
                    onOpenNameDialog()
                }
            }
        }
    }
}

@Composable
private fun MobilePlaylistBottomSheet(
    modifier: Modifier = Modifier,
    torlatroPlayerViewModel: TorlatroPlayerViewModel,
    playerUiState: TorlatroPlayerUiState,
    bottomPadding: Int,
    onCloseBottomSheet: () -> Unit,
) {
    Box(modifier = modifier) {
        Image(
            painter = painterResource(id = R.drawable.ic_clear_24),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp)
                .clickable {
                    onCloseBottomSheet()
                }
                .size(24.dp)
                .align(Alignment.TopStart)
        )
        // The offset moves the list down 48dp without changing its measured size, so the bottom
        // padding adds the same 48dp to keep the last rows reachable. With bottomPadding 56 that
        // padding is 104dp.
        LazyColumn(modifier = Modifier
            .offset(y = 48.dp)
            .padding(bottom = bottomPadding.dp + 48.dp)
            .align(Alignment.TopCenter)
        ) {
            items(playerUiState.playlistContents) { item ->
                MobilePlaylistBottomSheetItem(
                    item,
                    playerUiState,
                    torlatroPlayerViewModel,
                    onCloseBottomSheet
                )
            }
        }
    }
}
