/*
 * Recognises the ROM by a non-empty ro.miui.ui.version.name property, then parses
 * ro.build.version.incremental as its version.
 */
package com.teltavel.plugin.popup;

import android.text.TextUtils;

public class MiuiRomChecker extends RomVersionParser {

  @Override
  public boolean detect(SystemPropertyReader reader) {
    String prop = "ro.miui.ui.version.name";
    String val = reader.getSystemProperty(prop);
    if (!TextUtils.isEmpty(val)) {
      String version = reader.getSystemProperty("ro.build.version.incremental");
      parseVersion(version);
      // Stored on the RomType.MIUI constant, so it is visible wherever that constant is read.
      RomType.MIUI.fullVersion = version;
      return true;
    }
    return false;
  }

  @Override
  public RomType getRomType() {
    return RomType.MIUI;
  }
}
