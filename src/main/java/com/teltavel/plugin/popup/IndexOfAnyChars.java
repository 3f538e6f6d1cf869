/*
 * Finds the first occurrence of any of the stored characters at or after startIndex, using
 * Strings.indexOfAny with the stored ignoreCase flag.
 */
package com.teltavel.plugin.popup;

public final class IndexOfAnyChars extends Lambda implements Function3<CharSequence, Integer, Pair<? extends Integer, ? extends Integer>> {

    public final char[] chars;
    public final boolean ignoreCase;

    public IndexOfAnyChars(char[] chars, boolean ignoreCase) {

        super(2);
        this.chars = chars;
        this.ignoreCase = ignoreCase;
    }

    @Override
    public Pair<? extends Integer, ? extends Integer> invoke(CharSequence receiver, Integer startIndex) {
        if (receiver == null) {
            Intrinsics.throwParameterIsNullNPE("$receiver");
            throw null;
        } else {
            int index = Strings.indexOfAny(receiver, this.chars, startIndex, ignoreCase);
            // The length is always 1 because each match is a single char; no match yields null
            // rather than a Pair.
            return index >= 0 ? new Pair(index, 1) : null;
        }
    }
}
