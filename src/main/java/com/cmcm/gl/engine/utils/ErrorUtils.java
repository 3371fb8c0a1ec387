/*
 * Throws an Error with a given message, and formats the current call stack as one string.
 */
package com.cmcm.gl.engine.utils;

public class ErrorUtils
{

    /**
     * The obj argument is not used.
     */
    public static void throwError(Object obj, String notic)
    {
        Error error = new Error(notic);
        throw error;
    }

    public static String getErrorMessage()
    {
        // Only the stack frames go into the result; this Error's message text is never read.
        Error error = new Error("CTextureManager deleteTexture null");
        StackTraceElement[] messages = error.getStackTrace();
        int length = messages.length;
        String string = "";
        for (int i = 0; i < length; i++)
        {
            string += messages[i].toString() + "        '\\'    ";
        }
        return string;
    }
}
