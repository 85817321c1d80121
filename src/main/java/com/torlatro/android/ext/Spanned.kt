/*
 * Converts an Android Spanned into a Compose AnnotatedString. The plain text is copied first, then
 * each span that maps to bold, italic or underline is added again as a SpanStyle over the same
 * start and end offsets.
 */
package com.torlatro.android.ext

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration

/**
 * The text of an HTML-parsed Spanned, keeping its bold, italic and underline spans.
 */
fun Spanned.toAnnotatedString(): AnnotatedString = buildAnnotatedString {
    append(this@toAnnotatedString.toString())
    // Asking for Any returns every span over the whole text; spans of any other kind give null and
    // are skipped.
    getSpans(0, length, Any::class.java).forEach { span ->
        val style = when {
            // A StyleSpan whose style is BOLD_ITALIC equals neither BOLD nor ITALIC, so it adds no
            // style here.
            span is StyleSpan && span.style == Typeface.BOLD -> SpanStyle(fontWeight = FontWeight.Bold)
            span is StyleSpan && span.style == Typeface.ITALIC -> SpanStyle(fontStyle = FontStyle.Italic)
            span is UnderlineSpan -> SpanStyle(textDecoration = TextDecoration.Underline)
            else -> null
        }
        // The offsets carry over unchanged because the appended text is the same string the spans
        // index into.
        style?.let { addStyle(it, getSpanStart(span), getSpanEnd(span)) }
    }
}
