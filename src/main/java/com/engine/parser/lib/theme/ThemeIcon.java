/*
 * Base icon entry with a name, resource id and type; the no-argument constructor leaves them null
 * and zero.
 */
package com.engine.parser.lib.theme;

public class ThemeIcon {
    public String name;
    public int resId;
    public int type;
    
    public ThemeIcon() {
        
    }
    
    public ThemeIcon(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }
}
