package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlatro.android.R
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.theme.grey41
import com.torlatro.android.ui.tv.components.TorlatroRoundButton

/**
 * This is a full-screen comment sheet: a close icon, the comment list, and an input row pinned to
 * the bottom.
 */
@Composable
private fun MobileAllCommentsBottomSheet(
    modifier: Modifier = Modifier,
    model: TorlatroPlayerViewModel,
    state: TorlatroPlayerUiState,
    extraHeight: Int,
    onCloseBottomSheet: () -> Unit,
    onCommentSubmitted: () -> Unit,
) {
    // Focus is held in local state so the placeholder can change when the field gains or loses
    // focus.
    val isCommentFocused = remember { mutableStateOf(false) }
    val textFieldFocusRequester = remember { FocusRequester() }

    Box(
        modifier = modifier
            .fillMaxSize(),
    ) {
        Image(
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp)
                .clickable {
                    onCloseBottomSheet()
                }
                .size(24.dp)
                .align(Alignment.TopStart),
            painter = painterResource(id = R.drawable.ic_clear_24),
            contentDescription = null,
        )
        // The top padding of 48dp clears the close icon, which ends at 40dp (16dp offset plus 24dp
        // size). The bottom padding is 40dp more than the input box height, so the last comment is
        // not hidden behind the input. For example, with extraHeight 100 the list has 164dp of
        // bottom padding and the box is 124dp tall.
        LazyColumn(
            modifier = Modifier
                .padding(top = 48.dp, bottom = extraHeight.dp + 64.dp)
                .align(Alignment.TopCenter),
        ) {
            // No key is given, so rows are tracked by position in state.comments.
            items(state.comments) { comment ->
                MobileAllCommentsItem(
                    comment = comment,
                    state = state,
                )
            }
        }

        // The box is anchored to the bottom and grows with extraHeight, so the input row sits
        // above whatever that extra space reserves.
        KeyboardAvoidingBox(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 16.dp),
            height = extraHeight.dp + 24.dp,
        ) {
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Background and border share grey41, so the border does not show as a separate
                // colour. A 100dp corner radius on a 50dp-tall row makes both ends fully round.
                Row(
                    modifier = Modifier
                        .height(50.dp)
                        .weight(1f)
                        .background(
                            color = grey41,
                            shape = RoundedCornerShape(100.dp),
                        )
                        .border(
                            width = 1.dp,
                            color = grey41,
                            shape = RoundedCornerShape(100.dp),
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The field shows state.userComment, and every edit goes through
                    // model.updateUserComment. Typed text appears only once the model has updated
                    // the state.
                    TextField(
                        modifier = Modifier
                            .weight(1f)
                            .focusable(true)
                            .focusRequester(textFieldFocusRequester)
                            .onFocusChanged { focusState ->
                                isCommentFocused.value = focusState.isFocused
                            },
                        value = state.userComment,
                        onValueChange = {
                            model.updateUserComment(it)
                        },
                        textStyle = carouselTrackerTypography.titleMedium.copy(
                            fontSize = 12.sp,
                        ),
                        placeholder = {
                            MobileCommentPlaceholder(
                                state = state,
                                isCommentFocused = isCommentFocused.value,
                            )
                        },
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                onCommentSubmitted()
                                model.addComment()
                            },
                        ),
                        singleLine = true,
                        colors = TextFieldDefaults.textFieldColors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            containerColor = Color.Transparent,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                        ),
                    )
                    Image(
                        modifier = Modifier
                            .size(16.dp)
                            .clickable {
                                // Clearing goes through the same model call as typing, so state
                                // stays the single source of the text.
                                model.updateUserComment("")
                            },
                        painter = painterResource(id = R.drawable.ic_clear_24),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(Color.White),
                    )
                    Spacer(
                        modifier = Modifier
                            .width(16.dp),
                    )
                }
                Spacer(
                    modifier = Modifier
                        .width(16.dp),
                )
                // The spinner follows state.isSendingCommentLoading. A tap while it is set still
                // reaches onClick unless TorlatroRoundButton blocks it.
                TorlatroRoundButton(
                    modifier = Modifier
                        .height(40.dp)
                        .width(70.dp),
                    text = stringResource(R.string.comment_send_cta_label),
                    loading = state.isSendingCommentLoading,
                    onClick = {
                        model.addComment()
                        onCommentSubmitted()
                    },
                )
            }
        }
    }
}
