package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlatro.android.ui.theme.carouselTrackerTypography
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Displays a modal quality selection sheet for the active video.
 *
 * Example:
 *
 * ```
 * MobileQualitySelectorDialog(modifier = modifier, qualityModalBottomSheetState = qualityModalBottomSheetState, torlatroPlayerViewModel = torlatroPlayerViewModel, playerUiState = playerUiState, coroutineScope = coroutineScope, qualityDialogWidth = qualityDialogWidth)
 * ```
 *
 * @param modifier The modifier applied to the box that hosts the sheet.
 * @param qualityModalBottomSheetState The sheet state controlling the quality picker.
 * @param torlatroPlayerViewModel The view model backing the Torlatro player.
 * @param playerUiState The current immutable UI state emitted by the view model.
 * @param coroutineScope The coroutine scope for launching one-shot work tied to this screen.
 * @param qualityDialogWidth The maximum width of the quality selection sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MobileQualitySelectorDialog(
    modifier: Modifier = Modifier,
    qualityModalBottomSheetState: SheetState,
    torlatroPlayerViewModel: TorlatroPlayerViewModel,
    playerUiState: TorlatroPlayerUiState,
    coroutineScope: CoroutineScope,
    qualityDialogWidth: Dp = BottomSheetDefaults.SheetMaxWidth
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Swiping the sheet away or tapping outside it dismisses the dialog without calling
        // onQualityClicked, so the current quality is left unchanged.
        ModalBottomSheet(
            onDismissRequest = {
                torlatroPlayerViewModel.dismissQualityDialog()
            },
            modifier = Modifier,
            sheetState = qualityModalBottomSheetState,
            sheetMaxWidth = qualityDialogWidth
        ) {
            Column(modifier = Modifier
                .fillMaxWidth()
                .background(Color.White))
            {
                // An empty qualityList shows an empty white sheet. The index is ignored, and list
                // order is the display order.
                playerUiState.qualityList.forEachIndexed { _, it ->
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(8.dp))
                        .clickable {
                            // The row and its radio button both route through qualityChanged, so
                            // tapping either applies the same choice.
                            qualityChanged(torlatroPlayerViewModel, it, coroutineScope, qualityModalBottomSheetState )
                        },
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically) {
                        Spacer(modifier = Modifier.width(8.dp))
                        // Selection is plain string equality. If currentQuality is not in
                        // qualityList, no button is selected, and duplicate entries are all
                        // selected together.
                        RadioButton(selected = it == playerUiState.currentQuality,
                            modifier = Modifier,
                            colors = RadioButtonDefaults.colors(selectedColor = Color.Black, unselectedColor = Color.Black),
                            onClick = {
                                qualityChanged(torlatroPlayerViewModel, it, coroutineScope, qualityModalBottomSheetState )
                            })
                        Text(text = it, color = Color.Black, style = carouselTrackerTypography.titleLarge.copy(fontSize = 18.sp))
                        Spacer(modifier = Modifier.width(8.dp))
                    }

                }
            }
        }
    }
}

/**
 * Applies the selected playback quality, then hides the quality sheet and dismisses the dialog
 * shortly after the hide animation.
 *
 * Example:
 *
 * ```
 * qualityChanged(torlatroPlayerViewModel = torlatroPlayerViewModel, selectedQuality = "1080p", coroutineScope = coroutineScope, qualityModalBottomSheetState = qualityModalBottomSheetState)
 * ```
 *
 * @param torlatroPlayerViewModel The view model backing the Torlatro player.
 * @param selectedQuality The video quality selected by the user in the overlay.
 * @param coroutineScope The coroutine scope used to hide the sheet and dismiss the dialog.
 * @param qualityModalBottomSheetState The sheet state controlling the quality picker.
 */
@OptIn(ExperimentalMaterial3Api::class)
private fun qualityChanged(
    torlatroPlayerViewModel: TorlatroPlayerViewModel,
    selectedQuality: String,
    coroutineScope: CoroutineScope,
    qualityModalBottomSheetState: SheetState
){
    // The quality is applied synchronously, before the coroutine starts, so the choice takes
    // effect even if the hide below never completes.
    torlatroPlayerViewModel.onQualityClicked(selectedQuality, true)
    coroutineScope.launch {
        // hide() suspends until the slide-out animation ends. If it is interrupted or the scope is
        // cancelled, it throws CancellationException, so the delay and dismissal below are
        // skipped.
        qualityModalBottomSheetState.hide()
        delay(100)
        // Dismissing only after the sheet has hidden lets the animation finish before the dialog
        // state clears. Dismissing first would likely remove the sheet mid-animation.
        torlatroPlayerViewModel.dismissQualityDialog()
    }
}
