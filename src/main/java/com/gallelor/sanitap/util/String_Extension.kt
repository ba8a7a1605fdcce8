/*
 * Provides display helpers for strings: first-letter capitalization, styling the first occurrence
 * of a substring with a span, and an email format check. The capitalization and span helpers catch
 * exceptions and fall back to the unchanged text.
 */
package com.gallelor.sanitap.util

import android.text.SpannableString

fun String.capitalizeFirstLetter(): String {
    var capitalizedString = this
    try {
        if (this.isNotEmpty()) {
            capitalizedString =
                this[0].toUpperCase().toString() + this.substring(1)
        }
    } catch (ignored: Exception) {
    }
    return capitalizedString
}

fun String.capitalizeFirstLetterOnEachWord(): String {
    var capitalizedString = this
    try {
        if (this.isNotEmpty()) {
            // Splitting on single spaces keeps empty pieces, so runs of spaces survive the join.
            capitalizedString = this.split(" ".toRegex())
                .joinToString(" ") { it ->
                    it.capitalizeFirstLetter()
                }
        }
    } catch (ignored: Exception) {
    }
    return capitalizedString
}

fun String.applySpan(span: Any, onSubstring: String): SpannableString? {
    val spannable: SpannableString
    try {
        spannable = SpannableString(this)
        // If onSubstring is absent, indexOf gives -1 and setSpan throws, so an unstyled copy is
        // returned.
        spannable.setSpan(
            span,
            spannable.indexOf(onSubstring), spannable.indexOf(onSubstring) + onSubstring.length, 0
        )
    } catch (e: Exception) {
        return SpannableString(this)
    }
    return spannable
}

fun SpannableString.applySpan(span: Any, onSubstring: String): SpannableString? {
    try {
        // A missing substring leaves this spannable unchanged.
        this.setSpan(
            span,
            this.indexOf(onSubstring), this.indexOf(onSubstring) + onSubstring.length, 0
        )
    } catch (ignored: Exception) {
    }
    return this
}

fun String.isValidEmail(): Boolean {
    if (this.isEmpty()) {
        return false
    }
    // Accepts 1–256 local characters, then a domain label of 1–65 characters, then one or more
    // dotted labels of 1–26 characters.
    return Regex("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")
        .matches(this)
}
