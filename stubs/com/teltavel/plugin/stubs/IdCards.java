// Stand-in helper for the plug-in's server and the assistant app: the Chinese resident ID rule both
// of them apply. An ID is 18 characters, 17 digits then a digit or X, with the birth date yyyyMMdd
// at characters 6 to 13, a real date not after today. The check digit is not verified.
package com.teltavel.plugin.stubs;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

public final class IdCards {
    private static final DateTimeFormatter BIRTH_DATE =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    private IdCards() {
    }

    /** Null when the ID is valid on the given day, else the reason it is not. */
    public static String validate(String id, LocalDate today) {
        if (id == null || id.length() != 18) {
            return "ID must be 18 characters";
        }
        for (int i = 0; i < 17; i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') {
                return "ID must start with 17 digits";
            }
        }
        char last = id.charAt(17);
        if ((last < '0' || last > '9') && last != 'X') {
            return "ID must end with a digit or X";
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(id.substring(6, 14), BIRTH_DATE);
        } catch (DateTimeParseException e) {
            return "ID birth date is not a real date";
        }
        if (birth.isAfter(today)) {
            return "ID birth date is in the future";
        }
        return null;
    }

    /** Null when the ID is valid today, else the reason it is not. */
    public static String validate(String id) {
        return validate(id, LocalDate.now());
    }

    /** True when the ID's holder is under 18 on the given day; IllegalArgumentException for an invalid ID. */
    public static boolean isMinor(String id, LocalDate today) {
        String reason = validate(id, today);
        if (reason != null) {
            throw new IllegalArgumentException(reason);
        }
        LocalDate birth = LocalDate.parse(id.substring(6, 14), BIRTH_DATE);
        return birth.plusYears(18).isAfter(today);
    }

    /** True when the ID's holder is under 18 today; IllegalArgumentException for an invalid ID. */
    public static boolean isMinor(String id) {
        return isMinor(id, LocalDate.now());
    }
}
