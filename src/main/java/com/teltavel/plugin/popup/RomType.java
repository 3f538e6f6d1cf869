package com.teltavel.plugin.popup;

/**
 * The vendor ROM the device runs, with the version found for it.
 */
public enum RomType {
    MIUI,
    EMUI,
    ColorOS,
    NONE;

    /**
     * One value per constant for the whole process, shared by every use of it.
     */
    public int majorVersion;
    public String fullVersion;
}
