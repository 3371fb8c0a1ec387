/*
 * Reads a named field by reflection, overriding access checks; any failure prints the stack trace
 * and returns null.
 */
package com.cmcm.gl.util;

import java.lang.reflect.Field;

public class ReflectUtils {
    public static Object reflecPrivate(Class cls, Object classO, String atrbutName) {
        try {
            Field field = cls.getDeclaredField(atrbutName);
            field.setAccessible(true);
            return field.get(classO);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
