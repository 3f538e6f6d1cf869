/*
 * Provides one shared instance whose toString returns the text kotlin.Unit.
 */
package com.teltavel.plugin.popup;

public final class UnitValue {

    public static final UnitValue INSTANCE = new UnitValue();

    public UnitValue() {

    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
