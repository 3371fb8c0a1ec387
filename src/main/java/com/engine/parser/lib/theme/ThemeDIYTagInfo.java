/*
 * A named icon entry whose value refers to a resource; getRawPath and getDrawablePath turn it into
 * a path under res/.
 */
package com.engine.parser.lib.theme;

public class ThemeDIYTagInfo extends ThemeIcon {
    public String value;

    public ThemeDIYTagInfo(String name, String value) {
        super();
        this.name = name;
        this.value = value;
    }

    public String getRawPath() {
        String path = null;
        if(this.value != null && this.value.indexOf("@raw/") != -1) {
            // Drops only the first character and adds ".png": "@raw/bg" becomes "res/raw/bg.png";
            // a value without "@raw/" gives null.
            path = "res/"+ this.value.substring("@".length())+ ".png";
         }
        return path;
    }

    public String getDrawablePath() {
        String resPath = "res/drawable-";
        String path = null;
 
         if(this.value != null && this.value.indexOf("@drawable/") != -1) {
            // Always uses the xhdpi folder: "@drawable/icon" becomes
            // "res/drawable-xhdpi/icon.png"; a value without "@drawable/" gives null.
            path = resPath + "xhdpi/" + this.value.substring("@drawable/".length()) + ".png";
         }
 
         return path;
    }
}
