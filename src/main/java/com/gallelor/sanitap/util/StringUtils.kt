/*
 * Normalizes a capitalized name for display, e.g. "ROSSI S.A.S.*" becomes "Rossi s.a.s.".
 */
package com.gallelor.sanitap.util

class StringUtils {

    companion object {

        fun processCapitalizedName(text: String): String {
            var newText = text.replace("*", "")
            newText = newText.toLowerCase()
            newText = newText.capitalizeFirstLetterOnEachWord()
            newText = newText.replace("S.a.s.", "s.a.s.")
            return newText
        }
    }
}
