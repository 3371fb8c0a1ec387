/*
 * Checks that a texture shader program compiles and looks up its handles only when first bound,
 * links once, and is replaced by a fresh, unlinked program when ShaderManager.init runs again.
 */
package com.cmcm.gl.engine.shader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.engine.shader.program.TextureShaderProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextureShaderTest {

    /**
     * Robolectric's GL links every program and reports location 0 for every name, so a handle
     * that left -1 was looked up.
     */
    @Test
    public void programLinksOnceAndFindsItsHandles() {
        // Before any bind the id is still 0 and the handle still -1, so nothing is compiled or
        // looked up at init.
        ShaderManager.init();
        TextureShaderProgram standard = TextureShader.STANDARD;
        assertEquals(0, standard.id);
        assertEquals(-1, standard.maPositionHandle);

        assertTrue(standard.bind());
        int id = standard.id;
        assertNotEquals(0, id);
        assertEquals(0, standard.maPositionHandle);
        assertEquals(0, standard.muMVPMatrixHandle);
        // A second bind keeps the same id, so the program is linked only once.
        standard.bind();
        assertEquals(id, standard.id);

        // the blur programs of the first commit chain their lookups to the shared ones
        BlurShaderManager.HBLUR.bind();
        assertEquals(0, BlurShaderManager.HBLUR.maTextureHandle);
        // The blur program has its own id, so it is linked apart from the standard one even though
        // its handles were found.
        assertNotEquals(id, BlurShaderManager.HBLUR.id);

        // a renderer built again gets programs its own context compiles
        ShaderManager.init();
        assertNotSame(standard, TextureShader.STANDARD);
        assertEquals(0, TextureShader.STANDARD.id);
        assertEquals(0, BlurShaderManager.HBLUR.id);
    }
}
