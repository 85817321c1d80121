/*
 * Shows a bordered "see more" tile that lights up with translucent white while focused and calls
 * onShowMoreClicked when clicked. The highlight comes from local state fed by onFocusChanged. The
 * caller supplies the FocusRequester so it can move focus onto this tile.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torlatro.android.R
import com.torlatro.android.ext.pxToDp
import com.torlatro.android.ui.theme.carouselTrackerTypography

@Composable
fun TorlatroSeeMoreCard(
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester,
    onShowMoreClicked: () -> Unit,
) {
    // Starts false and changes only through onFocusChanged, so the background follows real focus
    // changes.
    var isFocused by remember { mutableStateOf(false) }

    // Padding is applied first, so the border and highlight sit inside the top and end gap.
    // onFocusChanged is placed before clickable so it reports the focus of the focusable node that
    // clickable adds after it.
    Box(
        modifier = modifier
            .padding(top = 10.dp, end = 64.dp)
            .border(1.dp, Color.White, RoundedCornerShape(16.dp))
            .background(if (isFocused) Color.White.copy(alpha = 0.2f) else Color.Transparent)
            .size(200.pxToDp(), 290.pxToDp())
            .focusRequester(focusRequester)
            .onFocusChanged { isFocused = it.isFocused }
            .clickable { onShowMoreClicked() }
    ) {
        // The label is centered and always white, using the title style with its font size
        // overridden to 18sp.
        Text(
            text = stringResource(R.string.see_more),
            modifier = Modifier.align(Alignment.Center),
            color = Color.White,
            style = carouselTrackerTypography.titleLarge.copy(fontSize = 18.sp),
        )
    }
}
