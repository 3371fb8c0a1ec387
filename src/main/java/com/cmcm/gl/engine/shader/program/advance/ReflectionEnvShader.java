/*
 * Builds a GLSL program that reflects the eye-space view ray about the interpolated vertex normal
 * to sample a cube map, blends that with a base texture, and mixes in a light color where diffuse
 * lighting falls off. Subclasses supply the light color and position. onShaderCreated caches the
 * uniform locations, and onShaderBind pushes light color, light direction and texture strength on
 * every bind, so changes in the subclass getters take effect on the next bind.
 */
package com.cmcm.gl.engine.shader.program.advance;

import android.opengl.GLES20;

import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.shader.program.AdvanceShader;
import com.cmcm.gl.engine.vos.Color4;
import com.cmcm.gl.engine.vos.Number3d;

public abstract class ReflectionEnvShader extends AdvanceShader {

    /**
     * With 1.5 the cube map contributes min(1, 1.5 - a) of its color: half for an opaque texel,
     * and all of it when a is 0.5 or less.
     */
    public static final float DEFAULT_TEXTURE_STRENGTH = 1.5f;

    /**
     * Location of u_specularColor, which receives the light color; -1 if the program has no such
     * active uniform.
     */
    private int muSpecularColorHandle;
    private int muTextureStrength;

    public ReflectionEnvShader() {
        String mVertexShader =
                "attribute vec4 a_position;\n" +
                        "attribute vec3 a_normal;\n" +
                        "attribute vec2 a_texCoord;\n" +
                        "\n" +
                        "uniform mat4 MATRIX_MVP;\n" +
                        "uniform mat4 MATRIX_MV;\n" +
                        "uniform mediump mat4 MATRIX_IT_MV;\n" +
                        "\n" +
                        "varying vec3 eyespaceNormal;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "varying vec4 eyespacePosition;\n" +
                        "\n" +
                        "\n" +
                        "void main(void)\n" +
                        "{\n" +
                        "\n" +
                        "    textureCoordinate = a_texCoord;\n" +
                        "    eyespaceNormal = (MATRIX_IT_MV * vec4(a_normal,0.0)).xyz;\n" +
                        "\n" +
                        "    eyespacePosition = MATRIX_MV * a_position;\n" +
                        "    gl_Position = MATRIX_MVP * a_position;\n" +
                        "\n" +
                        "}\n";

        // The vertex normal is only renormalized here, with no normal map. The final color is
        // diffuse * material + (1 - diffuse) * u_specularColor, so a fragment at diffuse 0.25
        // shows 25% material and 75% light color, and one facing away shows only the light color.
        // u_alpha then scales all four channels, alpha included.
        String mFragmentShader =
                "varying highp vec3 eyespaceNormal;\n" +
                        "varying highp vec4 eyespacePosition;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "\n" +
                        "uniform highp vec3 u_specularColor;\n" +
                        "uniform highp vec3 u_lightDir;\n" +
                        "\n" +
                        "//\n" +
                        "uniform sampler2D texture0;\n" +
                        "uniform samplerCube textureCubemap0;\n" +
                        "\n" +
                        "uniform float u_alpha;\n" +
                        "uniform float u_textureStrength;\n" +
                        "\n" +
                        "\n" +
                        "void main(void)\n" +
                        "{\n" +
                        "\n" +
                        "      highp vec3 lightDirection= normalize(u_lightDir);\n" +
                        "\n" +
                        "        highp vec3 normal = normalize(eyespaceNormal);\n" +
                        "        highp vec3 viewDirection = vec3(0.0, 0.0, 1.0);\n" +
                        "        highp vec3 halfPlane = normalize(lightDirection + viewDirection);\n" +
                        "\n" +
                        "        highp float diffuseFactor = max(0.0, dot(normal, lightDirection));\n" +
                        "        highp float specularFactor = max(0.0, dot(normal, halfPlane));\n" +
                        "\n" +
                        "        highp vec3 reflection = eyespacePosition.xyz - 2.0 * dot(eyespacePosition.xyz, normal) * normal;\n" +
                        "\n" +
                        "        vec4 textureColor = texture2D(texture0, textureCoordinate);\n" +
                        "        vec4 cubeColor = textureCube(textureCubemap0, reflection);\n" +
                        "\n" +
                        "        vec3 materialDiffuseColor = (vec4((textureColor.rgb * textureColor.a) + (cubeColor.rgb*(min(1.0,u_textureStrength-textureColor.a))),1.0)).xyz;\n" +
                        "        highp vec3 color = diffuseFactor * materialDiffuseColor+(1.0-diffuseFactor)*u_specularColor;\n" +
                        "\n" +
                        "        gl_FragColor = u_alpha*vec4(color, 1);\n" +
                        "\n" +
                        "}";

        setVertexShader(mVertexShader);
        setFragmentShader(mFragmentShader);
    }

    @Override
    public void onShaderCreated() {
        muSpecularColorHandle = GLES20.glGetUniformLocation(id, "u_specularColor");
        muTextureStrength = GLES20.glGetUniformLocation(id, "u_textureStrength");
    }

    @Override
    public void onShaderBind(Object3d asset) {
        // Each upload is skipped when its location is -1, meaning the uniform is not active in the
        // program.
        if (muSpecularColorHandle != -1) {
            Color4 color = getLightColor();
            GLES20.glUniform3f(muSpecularColorHandle, color.glR, color.glG, color.glB);
        }

        // muLightDirHandle comes from AdvanceShader. The position is sent as is, and the shader
        // normalizes u_lightDir, so only its direction from the origin matters.
        if (muLightDirHandle != -1) {
            Number3d position = getLightPosition();
            GLES20.glUniform3f(muLightDirHandle, position.x, position.y, position.z);
        }

        if (muTextureStrength != -1) {
            GLES20.glUniform1f(muTextureStrength, getTextureStrength());
        }
    }

    public float getTextureStrength() {
        return DEFAULT_TEXTURE_STRENGTH;
    }

    /**
     * Called on every bind; only its glR, glG and glB components are uploaded.
     */
    public abstract Color4 getLightColor();

    public abstract Number3d getLightPosition();
}
