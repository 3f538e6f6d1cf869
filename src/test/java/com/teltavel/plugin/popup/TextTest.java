/*
 * Checks the popup helpers against fixed inputs: searches for any of several chars or strings,
 * which give a pair of match position and length or null, a prefixing function, and an array
 * iterator. Search results go through found, so each assert compares a short string.
 */
package com.teltavel.plugin.popup;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.NoSuchElementException;
import org.junit.Test;

public class TextTest {

    /**
     * Turns index 1 and length 1 into "1+1"; no match stays null.
     */
    private static String found(Pair<? extends Integer, ? extends Integer> pair) {
        return pair == null ? null : pair.first + "+" + pair.second;
    }

    @Test
    public void indexOfAnyCharsFindsTheFirstFromTheStart() {
        IndexOfAnyChars search = new IndexOfAnyChars(new char[] {'x', 'b'}, false);
        assertEquals("1+1", found(search.invoke("abxb", 0)));
        assertEquals("2+1", found(search.invoke("abxb", 2)));
        // A negative start is expected to act as 0.
        assertEquals("1+1", found(search.invoke(new StringBuilder("abxb"), -5)));
        assertNull(search.invoke("aBX", 0));
        // true makes the search ignore case, so B at 1 matches.
        assertEquals("1+1", found(new IndexOfAnyChars(new char[] {'x', 'b'}, true).invoke("aBX", 0)));
    }

    @Test
    public void indexOfAnyStringsTakesTheEarliestMatchAndListOrderOnTies() {
        IndexOfAnyStrings search = new IndexOfAnyStrings(Arrays.asList("cd", "bcd", "bc"), false);
        // bcd and bc both start at 1; bcd wins by coming first in the list, and cd loses by
        // starting at 2.
        assertEquals("1+3", found(search.invoke("abcd", 0)));
        assertEquals("2+2", found(search.invoke("abcd", 2)));
        assertEquals("1+3", found(search.invoke(new StringBuilder("abcd"), -3)));
        assertNull(search.invoke("ABCD", 0));
        assertEquals("1+3", found(new IndexOfAnyStrings(Arrays.asList("cd", "bcd"), true).invoke(new StringBuilder("ABCD"), 0)));
        // The empty string matches at 3, the end of "abc", with length 0.
        assertEquals("3+0", found(new IndexOfAnyStrings(Arrays.asList("zz", ""), false).invoke("abc", 3)));
        IndexOfAnyStrings one = new IndexOfAnyStrings(Arrays.asList("an"), false);
        // From 2 the an at 1 is passed over; the next one starts at 3.
        assertEquals("3+2", found(one.invoke("banana", 2)));
        assertEquals("1+2", found(one.invoke(new StringBuilder("banana"), -1)));
        assertNull(one.invoke("bAnAnA", 0));
    }

    @Test
    public void prefixFunctionPrefixesAndRejectsNull() {
        assertEquals("> x", new PrefixFunction("> ").invoke("x"));
        assertTrue(assertThrows(NullPointerException.class, () -> new PrefixFunction("> ").invoke(null)).getMessage().contains("line"));
    }

    @Test
    public void arrayIteratorEndsAndStaysEnded() {
        ArrayIterator<String> it = new ArrayIterator<>(new String[] {"a"});
        assertEquals("a", it.next());
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
        // index stays at the array length after the failed next.
        assertEquals(1, it.index);
        assertFalse(it.hasNext());
    }
}
