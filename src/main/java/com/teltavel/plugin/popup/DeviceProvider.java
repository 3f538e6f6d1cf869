package com.teltavel.plugin.popup;

public final class DeviceProvider {

    /**
     * The first vendor ROM whose properties are found; a null reader reads the system's.
     */
    public static RomType detect(SystemPropertyReader reader) {
        if (reader == null) {
            reader = new SystemPropertyReader();
        }
        // Order matters: the first checker that matches wins, so a ROM matching two checkers is
        // reported as the earlier one.
        RomVersionParser[] parsers = {new MiuiRomChecker(), new EmuiVersionParser(), new ColorOsVersionParser()};
        for (RomVersionParser parser : parsers) {
            if (parser.detect(reader)) {
                return parser.getRomType();
            }
        }
        return RomType.NONE;
    }
}
