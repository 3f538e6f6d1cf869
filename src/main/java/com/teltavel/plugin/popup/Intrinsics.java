package com.teltavel.plugin.popup;

/**
 * Null checks and equality used by the files' own argument and result checks.
 */
public final class Intrinsics {

    private Intrinsics() {
    }

    /**
     * Always throws: the parameter named {@code paramName} was null.
     */
    public static void throwParameterIsNullNPE(String paramName) {
        // The message names the parameter, so the failing argument shows in the trace.
        throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
    }

    /** Always throws a bare NullPointerException. */
    public static void throwNpe() {
        throw new NullPointerException();
    }

    /**
     * Throws an IllegalStateException naming {@code expression} when {@code value} is null.
     */
    public static void checkExpressionValueIsNotNull(Object value, String expression) {
        if (value == null) {
            // An IllegalStateException rather than an NPE marks a null result, not a null
            // argument.
            throw new IllegalStateException(expression + " must not be null");
        }
    }

    /** The same check as {@link #checkExpressionValueIsNotNull(Object, String)}. */
    public static void checkNotNullExpressionValue(Object value, String expression) {
        checkExpressionValueIsNotNull(value, expression);
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean areEqual(Object first, Object second) {
        // Uses first's equals, so first's class decides equality when first is not null.
        return first == null ? second == null : first.equals(second);
    }
}
