package com.teltavel.plugin.popup;

/**
 * Text searches behind {@link IndexOfAnyChars} and {@link IndexOfAnyStrings}. A negative start
 * index counts as 0; -1 means not found.
 */
public final class Strings {

    private Strings() {
    }

    /** First index from startIndex of any of chars in text. */
    public static int indexOfAny(CharSequence text, char[] chars, int startIndex, boolean ignoreCase) {
        // Each position is tested against every char in chars; an empty chars array always gives
        // -1.
        for (int i = Math.max(startIndex, 0); i < text.length(); i++) {
            char c = text.charAt(i);
            for (char candidate : chars) {
                if (charEquals(c, candidate, ignoreCase)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * First index from startIndex where other occurs in text. Bit 4 of defaults means ignoreCase
     * was left out by the caller and is false.
     */
    public static int indexOf(CharSequence text, String other, int startIndex, boolean ignoreCase, int defaults) {
        // Bit 4 overrides whatever ignoreCase was passed.
        if ((defaults & 4) != 0) {
            ignoreCase = false;
        }
        // String.indexOf also treats a negative start as 0.
        if (!ignoreCase && text instanceof String) {
            return ((String) text).indexOf(other, startIndex);
        }
        // The last start tried is text's length minus other's length; an empty other matches at
        // the start index when that lies within text.
        for (int i = Math.max(startIndex, 0); i <= text.length() - other.length(); i++) {
            if (regionMatches(other, 0, text, i, other.length(), ignoreCase)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether length chars of text from offset equal those of other from otherOffset. */
    public static boolean regionMatches(String text, int offset, String other, int otherOffset, int length, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, offset, other, otherOffset, length);
    }

    /** The same test for any CharSequence; a range outside either text does not match. */
    public static boolean regionMatches(CharSequence text, int offset, CharSequence other, int otherOffset, int length, boolean ignoreCase) {
        // Checked before reading, so an out-of-range region returns false instead of throwing.
        if (offset < 0 || otherOffset < 0 || offset > text.length() - length || otherOffset > other.length() - length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (!charEquals(text.charAt(offset + i), other.charAt(otherOffset + i), ignoreCase)) {
                return false;
            }
        }
        return true;
    }

    private static boolean charEquals(char a, char b, boolean ignoreCase) {
        if (a == b) {
            return true;
        }
        // Both mappings are compared because some letters match in only one: 'ı' and 'i' differ in
        // lower case but both upper-case to 'I'.
        return ignoreCase && (Character.toUpperCase(a) == Character.toUpperCase(b)
                || Character.toLowerCase(a) == Character.toLowerCase(b));
    }
}
