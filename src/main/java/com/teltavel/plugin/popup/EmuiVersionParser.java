/*
 * Recognises an EMUI build from the ro.build.version.emui system property and stores its major
 * version and full text on RomType.EMUI; a null or empty property reports no match.
 */
package com.teltavel.plugin.popup;

import android.text.TextUtils;

public class EmuiVersionParser extends RomVersionParser {
    @Override
    public boolean detect(SystemPropertyReader reader) {
        String v = reader.getSystemProperty("ro.build.version.emui");
        if (!TextUtils.isEmpty(v)) {
            parseVersion(v);
            RomType romType = RomType.EMUI;
            romType.fullVersion = v;
            return true;
        }
        return false;
    }

    @Override
    public RomType getRomType() {
        return RomType.EMUI;
    }
}
