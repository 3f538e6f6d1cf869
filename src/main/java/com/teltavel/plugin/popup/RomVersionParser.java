/*
 * Base for ROM detectors: detect reads system properties, and parseVersion stores the leading
 * number of the first run of digits and dots on the subclass's RomType.
 */
package com.teltavel.plugin.popup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RomVersionParser {
    public abstract boolean detect(SystemPropertyReader reader);
    public abstract RomType getRomType();
    
    public void parseVersion(String input) {
        // For "V11.1.0" the first match captures "11.1.0", and splitting it on dots gives major
        // version 11. Input with no digit leaves the field unchanged, and a run starting with a
        // dot such as ".5" fails to parse and only prints the error.
        Pattern r = Pattern.compile("([\\d.]+)[^\\d]*");
        Matcher m = r.matcher(input);
        if (m.find()) {
            try {
                String version = m.group(1);
                getRomType().majorVersion = Integer.parseInt(version.split("\\.")[0]);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
