/*
 * Recognises a ColorOS build from the opporom system property; when it is non-empty, its major
 * version and full text are stored on RomType.ColorOS.
 */
package com.teltavel.plugin.popup;

import android.text.TextUtils;

public class ColorOsVersionParser extends RomVersionParser {
    @Override
    public boolean detect(SystemPropertyReader reader) {
        String v = reader.getSystemProperty("ro.build.version.opporom");
        if (!TextUtils.isEmpty(v)) {
            parseVersion(v);
            // RomType.ColorOS is reached statically, so the values set here stay visible to any
            // later reader of it.
            RomType romType = RomType.ColorOS;
            romType.fullVersion = v;
            return true;
        }
        return false;
    }

    @Override
    public RomType getRomType() {
        return RomType.ColorOS;
    }
}
