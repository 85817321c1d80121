/*
 * Draws an SVG stored as a raw resource by turning its id into an android.resource URI string and
 * passing it to a Coil image request with the SVG decoder, scaled to fit.
 */
package com.torlatro.android.ui.tv.components

import android.content.Context
import androidx.annotation.RawRes
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.rememberAsyncImagePainter
import coil.decode.SvgDecoder
import coil.request.ImageRequest

@Composable
fun RawSvgLoaderComponent(
    modifier: Modifier = Modifier,
    @RawRes resourceId: Int,
) {
    val context = LocalContext.current
    val rawResourceUri = getRawResourceUri(context, resourceId)
    val painter = rememberAsyncImagePainter(
        ImageRequest.Builder(context)
            .data(rawResourceUri)
            .decoderFactory(SvgDecoder.Factory())
            .build()
    )

    Image(
        painter = painter,
        contentDescription = "",
        modifier = modifier,
        contentScale = ContentScale.Fit,
    )
}

fun getRawResourceUri(context: Context, @RawRes resourceId: Int): String {
    return "android.resource://${context.packageName}/raw/${resourceId}"
}
