/*
 * Compiles a vertex and fragment shader pair lazily on the first bind. Subclasses get a hook that
 * runs once per program to cache locations, and a hook that runs on every bind to upload uniforms.
 */
package com.cmcm.gl.engine.shader.program.blur;

import android.opengl.GLES20;

import com.cmcm.gl.engine.shader.utils.ShaderUtils;

public abstract class GLShaderProgram {

    public int id;
    private String mVertexShader;
    private String mFragmentShader;

    public GLShaderProgram(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    public GLShaderProgram() {
    }

    public void setVertexShader(String vertexShader) {
        mVertexShader = vertexShader;
    }

    public void setFragmentShader(String fragmentShader) {
        mFragmentShader = fragmentShader;
    }

    public boolean bind() {
        // id 0 means the program is not built yet. The source setters only take effect before this
        // point, and a failed creation throws instead of leaving id at 0.
        if (id == 0) {
            id = ShaderUtils.createProgram(mVertexShader, mFragmentShader);
            if (id == 0) {
                throw new RuntimeException("Could create shader program");
            }
            onProgramCreated();
        }

        // glUseProgram runs on every bind so that onProgramBind's uniform uploads reach this
        // program.
        GLES20.glUseProgram(id);
        onProgramBind();

        return true;
    }

    protected abstract boolean onProgramCreated();

    protected abstract void onProgramBind();

    public void destroy() {
        if (id != 0) {
            ShaderUtils.deleteShaderProgram(id);
        }
    }


    protected int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(id, name);
    }

    protected int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(id, name);
    }
}
