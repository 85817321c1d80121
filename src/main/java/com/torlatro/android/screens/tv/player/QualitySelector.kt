/*
 * Draws a titled column of quality options from the player UI state, one row per entry of
 * qualityList, with the row at currentQualityFocusIndex tinted and the radio button of the entry
 * equal to currentQuality filled. Clicking a row hands that quality string to the view model, and
 * the new selection only shows once the view model publishes new state. Each time
 * currentQualityFocusIndex changes, an effect moves keyboard focus to the matching row.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torlatro.android.R
import com.torlatro.android.ui.theme.carouselTrackerTypography

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

@Composable
fun QualitySelector(
    modifier: Modifier,
    playerUiState: TorlatroPlayerUiState,
    torlatroPlayerViewModel: TorlatroPlayerViewModel,
    isQualitySelected: Boolean,
    coroutineScope: CoroutineScope,
): Boolean {
    Column(
        modifier = modifier
            .padding(start = 16.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = stringResource(R.string.select_quality_label),
            modifier = Modifier.padding(start = 16.dp),
            color = Color.White,
            style = carouselTrackerTypography.titleLarge.copy(fontSize = 16.sp)
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Rows index qualityFocusRequestList by the same index as qualityList, so that list must
        // be at least as long as qualityList.
        playerUiState.qualityList.forEachIndexed { index, quality ->
            Row(
                modifier = Modifier
                    .background(
                        if (index == playerUiState.currentQualityFocusIndex) Color.White.copy(
                            alpha = 0.2f
                        ) else Color.Transparent,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .focusable()
                    .focusRequester(playerUiState.qualityFocusRequestList[index])
                    .clickable {
                        // Nothing is changed locally here; the highlight and radio mark follow
                        // playerUiState on the next recomposition.
                        torlatroPlayerViewModel.onQualityClicked(quality)
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(modifier = Modifier.width(8.dp))
                // onClick is empty, so the row's clickable handles every choice; with qualityList
                // ["480p","1080p"] and currentQuality "1080p", only the second radio is filled.
                RadioButton(
                    selected = quality == playerUiState.currentQuality,
                    onClick = {},
                    colors = RadioButtonDefaults.colors(
                        selectedColor = Color.White,
                        unselectedColor = Color.Gray
                    )
                )
                Text(
                    text = quality,
                    color = Color.White,
                    style = carouselTrackerTypography.titleLarge.copy(
                        fontSize = 18.sp
                    )
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
        }
    }
    // Give the list a moment to be placed before moving focus to the highlighted quality
    LaunchedEffect(playerUiState.currentQualityFocusIndex) {
        // Keyed on the focus index, so a new index cancels a pending wait and starts a fresh 100
        // ms one.
        delay(100)
        try {
            // An out-of-range index or an unattached requester throws here; the error is printed
            // and focus stays where it was.
            playerUiState.qualityFocusRequestList[playerUiState.currentQualityFocusIndex].requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Returns false on every call, whatever the inputs.
    return false
}
