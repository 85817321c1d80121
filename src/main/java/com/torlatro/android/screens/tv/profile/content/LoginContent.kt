/*
 * Shows a vertically centred login panel: a logo drawn from a raw SVG resource, a prompt asking
 * the user to scan, and, when a QR code model is given, a QR bitmap built from its URL. Sizes for
 * the logo, prompt font and QR image are given in pixel values converted through pxToDp and
 * pxToSp.
 */
package com.torlatro.android.screens.tv.profile.content

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.torlatro.android.R
import com.torlatro.android.ext.generateQrCode
import com.torlatro.android.ext.pxToDp
import com.torlatro.android.ext.pxToSp
import com.torlatro.android.network.models.QrCode
import com.torlatro.android.ui.theme.carouselTrackerTypography
import com.torlatro.android.ui.tv.components.RawSvgLoaderComponent

@Composable
fun LoginContent(modifier: Modifier, code: QrCode?) {
    // Children are centred on both axes inside whatever area the caller's modifier gives the
    // column.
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
            text = stringResource(id = R.string.scan_qr_code_label),
            color = Color.Black,
            style = carouselTrackerTypography.titleLarge.copy(
                fontSize = pxToSp(36)),
        )
        // With a null code only the logo and prompt are drawn, still centred as a group.
        code?.let {
            // An empty URL yields no QR image
            val url: String? = code.url.ifEmpty { null }
            // The same 274 value is reused below for the displayed size; if generateQrCode returns
            // null, no image is shown.
            val image = url?.generateQrCode(274)
            image?.let {
                // A null contentDescription makes accessibility services skip the QR image.
                Image(
                    bitmap = it.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.size(pxToDp(274))
                )
            }
        }
    }
}
