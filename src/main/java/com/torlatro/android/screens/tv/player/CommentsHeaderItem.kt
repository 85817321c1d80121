package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlatro.android.R
import com.torlatro.android.ui.theme.carouselTrackerTypography

// Header item shown above the comments list.
internal val commentsHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(32.dp))
    Text(
        text = stringResource(R.string.comments_label),
        modifier = Modifier.padding(start = 16.dp),
        color = Color.White,
        style = carouselTrackerTypography.titleLarge.copy(fontSize = 24.sp)
    )
    Spacer(modifier = Modifier.height(16.dp))
}
