package com.cmcm.gl.engine.shader.utils;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Program building and GL error checks. All GL calls need the GL thread with a current context.
 */
public class ShaderUtils {
    private static final String TAG = "ShaderUtils";

    /**
     * Turns the debugCheckGlError calls on; off, they cost nothing.
     */
    private static final boolean DEBUG = false;

    /**
     * Supplies extra state for the message of a failed check.
     */
    public interface GLErrorCallback {
        String getErrorLog();
    }

    /**
     * Compiles both sources and links them. Returns the program id, or 0 on any failure.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        // The program keeps the shaders it links; these names are freed with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    public static void deleteShaderProgram(int program) {
        GLES20.glDeleteProgram(program);
    }

    /**
     * Throws a RuntimeException naming op when GL has an error pending.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    public static void checkGlError(String op, int detail1, int detail2) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + error + "  (" + detail1 + ", " + detail2 + ")");
        }
    }

    public static void checkGlError(String op, int width, int height, int stencilId, int depthId,
                                    GLErrorCallback callback) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + error + "  width:" + width + "  height:" + height
                    + "  stencil:" + stencilId + "  depth:" + depthId + "\n" + callback.getErrorLog());
        }
    }

    public static void debugCheckGlError(String op) {
        if (DEBUG) {
            checkGlError(op);
        }
    }

    public static void debugCheckGlError(String op, int detail1, int detail2) {
        if (DEBUG) {
            checkGlError(op, detail1, detail2);
        }
    }

    /**
     * Reads a raw resource as text, lines joined with '\n'.
     */
    public static String loadText(Context context, int rawResourceId) {
        StringBuilder text = new StringBuilder();
        InputStream input = context.getResources().openRawResource(rawResourceId);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not read resource " + rawResourceId, e);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                // nothing left to read
            }
        }
        return text.toString();
    }
}
