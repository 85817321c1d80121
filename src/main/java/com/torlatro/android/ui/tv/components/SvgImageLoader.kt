/*
 * Loads an SVG from a URL or other data string that Coil accepts and draws it with a caller-chosen
 * content scale, which is Fit by default.
 */
package com.torlatro.android.ui.tv.components

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.rememberAsyncImagePainter
import coil.decode.SvgDecoder
import coil.request.ImageRequest

@Composable
fun SvgImageLoader(
    modifier: Modifier,
    imageUrl: String,
    scale: ContentScale = ContentScale.Fit,
) {
    val context = LocalContext.current
    // SvgDecoder.Factory is set on the request so Coil decodes the data as SVG instead of using
    // its default decoders.
    val painter = rememberAsyncImagePainter(
        ImageRequest.Builder(context)
            .data(imageUrl)
            .decoderFactory(SvgDecoder.Factory())
            .build()
    )

    Image(
        painter = painter,
        contentDescription = "n",
        modifier = modifier,
        contentScale = scale,
    )
}
