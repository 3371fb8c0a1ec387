/*
 * Holds the engine log tag and a log method whose body is empty, so calls have no effect.
 */
package com.cmcm.gl.engine.utils;

public class EngineDebug
{

    public static final String TAG = "CMEngine";

    public static void log(String mark, String log)
    {
    }

}
