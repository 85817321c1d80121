package com.torlatro.android.ext

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.torlatro.android.network.di.baseUrl

/**
 * Puts the backend's base URL in front of a path that has no scheme; full URLs and "" stay.
 */
fun String.safeAddBaseUrl(): String =
    if (isEmpty() || contains("://")) this else baseUrl.trimEnd('/') + "/" + trimStart('/')

@JvmName("plainSafeAddBaseUrl")
fun safeAddBaseUrl(url: String?): String = url?.safeAddBaseUrl() ?: ""

fun String.removeNonDigits(): String = filter { it.isDigit() }

/**
 * Draws this text as a black on white QR code of size by size pixels, or null if it can't be
 * encoded.
 */
fun String.generateQrCode(size: Int): Bitmap? = runCatching {
    val matrix = QRCodeWriter().encode(this, BarcodeFormat.QR_CODE, size, size)
    val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
    Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}.getOrNull()
