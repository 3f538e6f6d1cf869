package com.teltavel.plugin.popup;

public final class Reflection {

    /**
     * A plugin layout could not be inflated.
     */
    public static class InflateException extends Exception {
        /**
         * Checked, so callers must catch or declare it.
         */
        public InflateException(Throwable cause) {
            super(cause);
        }
    }
}
