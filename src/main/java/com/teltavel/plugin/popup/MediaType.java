package com.teltavel.plugin.popup;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * A media type such as "application/json; charset=utf-8"; {@code charset} is the charset
 * parameter's name, or null.
 */
public final class MediaType {
    public static final Companion Companion = new Companion(null);

    public final String mediaType;
    public final String charset;

    MediaType(String mediaType, String charset) {
        this.mediaType = mediaType;
        this.charset = charset;
    }

    /**
     * The charset parameter as a Charset; defaultValue when it is absent or unknown. Bit 1 of
     * defaults means defaultValue was left out and is null.
     */
    public static Charset charset(MediaType mediaType, Charset defaultValue, int defaults) {
        // Bit 1 set means the caller omitted defaultValue, so it is treated as null whatever was
        // passed.
        if ((defaults & 1) != 0) {
            defaultValue = null;
        }
        try {
            // IllegalCharsetNameException and UnsupportedCharsetException both extend
            // IllegalArgumentException, so an unknown name yields defaultValue.
            return mediaType.charset == null ? defaultValue : Charset.forName(mediaType.charset);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return mediaType;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        /**
         * Parses "type/subtype; name=value; ...". Throws IllegalArgumentException without a '/'
         * in the type.
         */
        public MediaType get(String string) {
            String[] parts = string.split(";");
            // Only the part before the first ';' must hold a '/'; "text" alone throws.
            if (parts[0].indexOf('/') < 0) {
                throw new IllegalArgumentException("No subtype found for: \"" + string + '"');
            }
            String charset = null;
            for (int i = 1; i < parts.length; i++) {
                String parameter = parts[i].trim();
                int equals = parameter.indexOf('=');
                // Parameter names match in any case; the last charset parameter wins.
                if (equals > 0 && parameter.substring(0, equals).trim().toLowerCase(Locale.ROOT).equals("charset")) {
                    String value = parameter.substring(equals + 1).trim();
                    // Example: charset="UTF-8" becomes UTF-8; a lone quote is kept.
                    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    charset = value;
                }
            }
            // The whole input string is kept as given, parameters included, and toString returns
            // it.
            return new MediaType(string, charset);
        }
    }
}
