/*
 * Looks up a method by name and parameter types on the receiver's runtime class, invokes it, and
 * turns every failure into null.
 */
package com.telbenex.base.util;

import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * Calls receiver's public method by name, hidden ones included, and returns its result as
     * returnType; null on any failure.
     */
    public static <T> T invoke(String methodName, Object receiver, Class<T> returnType,
            Class<?>[] parameterTypes, Object[] args) {
        if (receiver == null) {
            return null;
        }
        try {
            // getMethod finds only public methods, inherited ones included, and parameterTypes
            // must match exactly.
            Method method = receiver.getClass().getMethod(methodName, parameterTypes);
            // A wrong returnType makes cast throw, and that also ends as null.
            return returnType.cast(method.invoke(receiver, args));
        } catch (Exception e) {
            return null;
        }
    }
}
