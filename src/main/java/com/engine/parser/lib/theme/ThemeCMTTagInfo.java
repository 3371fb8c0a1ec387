/*
 * A named theme icon entry whose value is resolved to a path under rootDir's theme folder.
 */
package com.engine.parser.lib.theme;

public class ThemeCMTTagInfo extends ThemeIcon {
    public String rootDir;
    public String value;

    public ThemeCMTTagInfo(String rootDir, String name, String value) {
        super();
        this.rootDir = rootDir;
        this.name = name;
        this.value = value;
    }

    public String getDrawablePath() {
        // For example, rootDir "/data/t" and value "a.png" give "/data/t/theme/a.png"; a null
        // value gives null.
        return this.value != null ? rootDir + "/theme/"+ this.value : null;
    }
}
