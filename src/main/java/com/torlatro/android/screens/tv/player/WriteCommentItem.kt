/*
 * Draws a tappable prompt panel in a lazy list that invites the user to write the first comment.
 * It uses the same translucent rounded styling as CommentsSummaryItem and calls onCommentsClicked
 * on any tap inside the panel.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torlatro.android.R
import com.torlatro.android.ui.theme.carouselTrackerTypography

@Composable
fun LazyItemScope.WriteCommentItem(
    onCommentsClicked: () -> Unit
) {
    // Margins are applied before background and clickable, so the 16dp gap at the top and sides is
    // neither tinted nor tappable.
    Column(
        modifier = Modifier
            .padding(top = 16.dp)
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .background(
                color = Color.White.copy(alpha = 0.1f),
                shape = RoundedCornerShape(16.dp)
            )
            .clickable(onClick = { onCommentsClicked() })
        ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // No spacer follows the text, so this bottom padding alone gives the panel its 16dp lower
        // edge.
        Text(
            text = stringResource(R.string.first_comment_write),
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp, bottom = 16.dp),
            color = Color.White,
            style = carouselTrackerTypography.titleLarge.copy(fontSize = 14.sp)
        )
    }
}
