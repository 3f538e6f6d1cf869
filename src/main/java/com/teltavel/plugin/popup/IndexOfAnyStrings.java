/*
 * Finds the earliest position at or after startIndex where any stored string occurs in a
 * CharSequence and returns a Pair of that position and the matched string's length, or null. A
 * single item searched case-sensitively goes straight to Strings.indexOf. Every other case scans
 * the positions one by one and, at each position, tries the items in list order, so the first
 * listed match wins, not the longest. For example, with "abcd", items ["b", "bc"] and start 0,
 * nothing matches at 0, and at 1 "b" matches first, giving (1, 1).
 */
package com.teltavel.plugin.popup;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class IndexOfAnyStrings extends Lambda implements Function3<CharSequence, Integer, Pair<? extends Integer, ? extends Integer>> {
    public final List items;
    public final boolean ignoreCase;

    public IndexOfAnyStrings(List items, boolean ignoreCase) {

        super(2);
        this.items = items;
        this.ignoreCase = ignoreCase;
    }

    @Override
    public Pair<? extends Integer, ? extends Integer> invoke(CharSequence receiver, Integer startIndex) {
        if (receiver == null) {
            Intrinsics.throwParameterIsNullNPE("$receiver");
            throw null;
        } else {

            Pair foundWord;
            // An empty list skips this fast path, and the scan below then returns null. Each item
            // must be a String, or the cast throws ClassCastException.
            if (!this.ignoreCase && this.items.size() == 1) {
                int size = this.items.size();
                if (size == 0) {
                    throw new NoSuchElementException("List is empty.");
                }
                if (size != 1) {
                    throw new IllegalArgumentException("List has more than one element.");
                }
                // With one item and case-sensitive matching, indexOf finds the same position the
                // scan would.
                String singleWord = (String) this.items.get(0);
                int singleIndex = Strings.indexOf(receiver, singleWord, startIndex, false, 4);
                foundWord = singleIndex >= 0 ? new Pair(singleIndex, singleWord) : null;
            } else {
                Pair match;

                search: {
                    // A negative startIndex is treated as 0.
                    IntProgression range = new Element(startIndex < 0 ? 0 : startIndex, receiver.length());
                    int position;
                    int last;
                    // Both branches run the same scan and differ only in the regionMatches
                    // overload they call, one taking a String and one taking a CharSequence.
                    if (receiver instanceof String) {
                        position = range.first;
                        last = range.last;
                        int step = range.step;
                        // An empty range, such as a start past last, skips the loop and leaves
                        // match null.
                        if (step >= 0 ? position <= last : position >= last) {
                            while (true) {
                                Iterator iterator = this.items.iterator();

                                Object item;
                                String it;
                                // Tries each item at the current position; item ends as the first
                                // item that matches there, or null when none does.
                                do {
                                    if (!iterator.hasNext()) {
                                        item = null;
                                        break;
                                    }

                                    item = iterator.next();
                                    it = (String) item;
                                } while (!Strings.regionMatches(it, 0, (String) receiver, position, it.length(), this.ignoreCase));

                                String word = (String) item;
                                // A non-null word means a hit, and break search skips the
                                // assignment of null below.
                                if (word != null) {
                                    match = new Pair(position, word);
                                    break search;
                                }

                                // last is checked before stepping, so position never moves past
                                // last.
                                if (position == last) {
                                    break;
                                }

                                position += step;
                            }
                        }
                    } else {
                        position = range.first;
                        last = range.last;
                        int step = range.step;
                        if (step >= 0 ? position <= last : position >= last) {
                            while (true) {
                                Iterator iterator = this.items.iterator();

                                Object item;
                                String it;
                                do {
                                    if (!iterator.hasNext()) {
                                        item = null;
                                        break;
                                    }

                                    item = iterator.next();
                                    it = (String) item;
                                } while (!Strings.regionMatches(it, 0, receiver, position, it.length(), this.ignoreCase));

                                String word = (String) item;
                                if (word != null) {
                                    match = new Pair(position, word);
                                    break search;
                                }

                                if (position == last) {
                                    break;
                                }

                                position += step;
                            }
                        }
                    }

                    // Reached only when no position matched.
                    match = null;
                }

                foundWord = match;
            }

            Pair result;
            if (foundWord != null) {
                Object first = foundWord.first;
                // Replaces the matched string with its length, so (1, "bc") becomes (1, 2).
                result = new Pair(first, ((String) foundWord.second).length());
            } else {
                result = null;
            }

            return result;
        }
    }
}
