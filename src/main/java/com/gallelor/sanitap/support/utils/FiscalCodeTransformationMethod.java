/*
 * Masks a code on screen by wrapping the text in a CharSequence that shows a bullet for every
 * character outside indices 4 to 11. The full length is kept, so the cursor and selection stay
 * aligned with the real text.
 */
package com.gallelor.sanitap.support.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class FiscalCodeTransformationMethod extends PasswordTransformationMethod {
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new FiscalCodeSequence(source);
    }

    class FiscalCodeSequence implements CharSequence {
        private CharSequence source;

        public FiscalCodeSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            // For a 16-character input, indices 0–3 and 12–15 show bullets and indices 4–11 show
            // the source characters.
            if (index < 4 || index > 11) return '•';
            else return source.charAt(index);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return source.subSequence(start, end);
        }
    }
}
