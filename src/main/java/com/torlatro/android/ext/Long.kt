/*
 * Formats milliseconds as zero-padded minutes:seconds, clamping negatives to 00:00; e.g. 125000
 * gives 02:05.
 */
package com.torlatro.android.ext

fun Long.toMinutesSeconds(): String {
    val duration = if (this < 0) 0L else this
    val seconds = duration / 1000
    val minutes = seconds / 60
    val remainingSeconds = seconds % 60

    return String.format("%02d:%02d", minutes, remainingSeconds)
}
