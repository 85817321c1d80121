/*
 * Draws the trailing "add playlist" row of the playlist modal as a callable object that a lazy
 * list item invokes. Tapping anywhere on the row runs the injected callback, which is the row's
 * only action.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlatro.android.R
import com.torlatro.android.ui.theme.carouselTrackerTypography

/**
 * Last row of the playlist modal. It holds no item data and only opens the name dialog, so it looks
 * the same for any list.
 */
class MobileAllPlaylistModalAddItem(
    private val onOpenNameDialog: () -> Unit
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The clickable modifier comes before padding, so the touch target covers the full-width
        // row including its 16 dp padding, not just the icon and label.
        Row(
            modifier = Modifier
                .clickable {
                    // Only forwards the tap; showing the dialog and creating the list are left to
                    // whoever supplied the callback.
                    onOpenNameDialog()
                }
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // 좌측 아이콘
            Image(
                painter = painterResource(id = R.drawable.ic_add_playlist),
                contentDescription = null,
                modifier = Modifier.size(50.dp)
            )
            // The 50 dp icon and 16 dp gap match the playlist rows, so this label lines up with
            // their titles.
            Spacer(modifier = Modifier.width(16.dp))

            // 텍스트
            Text(
                text = stringResource(R.string.add_to_playlist_label),
                color = Color.White,
                style = carouselTrackerTypography.titleMedium.copy(fontSize = 12.sp)
            )
        }
    }
}
