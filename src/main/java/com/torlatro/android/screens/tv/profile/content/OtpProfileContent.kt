/*
 * Shows a vertically centred one-time-password panel: the login logo, a prompt, and a single-line
 * numeric text field. The field holds no value of its own. The caller owns otp, gets every edit
 * through onOtpChanged, and must pass the new string back in for it to appear, so typed characters
 * vanish if the callback does not update that state. A FocusRequester is remembered and attached
 * to the field.
 */
package com.torlatro.android.screens.tv.profile.content

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torlatro.android.R
import com.torlatro.android.ext.pxToDp
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.tv.components.RawSvgLoaderComponent

@Composable
fun OtpProfileContent(
    modifier: Modifier,
    otp: String,
    onOtpChanged: (String) -> Unit
) {
    // remember keeps one FocusRequester across recompositions; without it a new requester would be
    // built on every recomposition and the field's focusRequester modifier would point at a
    // different object each time.
    val focusRequest = remember { FocusRequester() }
    Column(modifier = modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        RawSvgLoaderComponent(
            modifier = Modifier.size(
                pxToDp(134),
                pxToDp(192)
            ),
            resourceId = R.raw.torlatro_login_logo
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(id = R.string.enter_otp),
            color = Color.Black,
            style = carouselTrackerTypography.titleLarge.copy(fontSize = 14.sp),
        )
        Spacer(modifier = Modifier.height(16.dp))
        // KeyboardType.Number only asks the input method for a numeric keypad and does not filter
        // text, so non-digit characters can still reach onOtpChanged. The container and indicator
        // colours are transparent, which removes the default fill and underline and leaves the
        // 1dp, 20% alpha black rounded border as the field's only outline. The height is fixed at
        // 50dp, and singleLine keeps the text on one line within it.
        TextField(
            value = otp,
            onValueChange = onOtpChanged,
            modifier = Modifier
                .height(50.dp)
                .border(
                    1.dp,
                    Color.Black.copy(alpha = 0.2f),
                    RoundedCornerShape(10.dp)
                )
                .focusRequester(focusRequest),
            readOnly = false,
            textStyle = carouselTrackerTypography.titleMedium.copy(fontSize = 14.sp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),

            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedTextColor = Color.Black,
                unfocusedTextColor = Color.Black,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
    }
}
