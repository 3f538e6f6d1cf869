package com.teltavel.plugin.popup;

public final class StringBuilderHelper {

    private StringBuilderHelper() {
    }

    /** A new builder that starts with {@code start}. */
    public static StringBuilder newBuilder(String start) {
        // A null start throws NullPointerException, unlike append, which writes "null".
        return new StringBuilder(start);
    }

    /**
     * Appends value, then the quote character, then next. Example: ("a", '\'', ", b=") appends
     * "a', b=".
     */
    public static StringBuilder append(StringBuilder builder, String value, char quote, String next) {
        return builder.append(value).append(quote).append(next);
    }
}
