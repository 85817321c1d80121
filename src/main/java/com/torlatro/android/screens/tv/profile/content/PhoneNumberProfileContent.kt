/*
 * Draws a centred column with a logo, a prompt and a single-line phone number field. The field's
 * text comes from the caller. Each accepted edit goes back through the callback, so the caller
 * must store the new value and pass it in again, or the field will not change. The composable
 * keeps only a remembered focus requester of its own.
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
fun PhoneNumberProfileContent(
    modifier: Modifier,
    userPhoneNumber: String,
    onPhoneNumberTextFieldChanged: (String) -> Unit
) {
    // remember keeps the same FocusRequester across recompositions. It is attached to the text
    // field through the focusRequester modifier below.
    val textFieldFocusRequester = remember { FocusRequester() }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The logo's size is given as 134 by 192 pixels and passed through pxToDp instead of being
        // written directly in dp.
        RawSvgLoaderComponent(
            modifier = Modifier
                .size(
                    width = pxToDp(px = 134),
                    height = pxToDp(px = 192)
                ),
            resourceId = R.raw.torlatro_login_logo
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The text is drawn in black, and the field further down is also set to black. Both stay
        // readable only on a light background supplied by the caller.
        Text(
            text = stringResource(id = R.string.enter_your_phone_number),
            color = Color.Black,
            style = carouselTrackerTypography.titleLarge.copy(
                fontSize = 14.sp
            )
        )
        Spacer(modifier = Modifier.height(16.dp))
        TextField(
            value = userPhoneNumber,
            onValueChange = { value ->
                // Check if entered value length is not exceeding the max length
                if (value.length <= 11) {
                    // A change is passed on only when its length is 11 or less. A 12-character
                    // paste is rejected as a whole rather than cut to 11. Because the field shows
                    // userPhoneNumber, it keeps its previous text. Non-digit characters are not
                    // filtered here, since KeyboardType.Phone only chooses which keyboard is
                    // offered.
                    onPhoneNumberTextFieldChanged(value)
                }
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Phone
            ),
            textStyle = carouselTrackerTypography.titleMedium.copy(
                fontSize = 14.sp
            ),
            modifier = Modifier
                .height(50.dp)
                .border(
                    width = 1.dp,
                    color = Color.Black.copy(
                        alpha = 0.2f
                    ),
                    shape = RoundedCornerShape(10.dp)
                )
                .focusRequester(textFieldFocusRequester),
            colors = TextFieldDefaults.colors(
                focusedTextColor = Color.Black, // Set the focused text color to black
                unfocusedTextColor = Color.Black, // Set the unfocused text color to black
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent, // Remove the underline under the text field when focused
                unfocusedIndicatorColor = Color.Transparent // Remove the underline under the text field when unfocused
            ),
            singleLine = true
        )
    }
}
