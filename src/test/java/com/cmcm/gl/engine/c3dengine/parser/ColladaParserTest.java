/*
 * Parses a small COLLADA document from memory and checks the container it yields. Triangles and
 * polylists expand into one vertex per corner, a quad is split into two triangles, and texture v
 * is flipped. The animation chosen by setAnimationMode becomes a list of 16-float frame matrices.
 * Every parse goes through parse, then setAnimationMode, then getParsedObject. The frames are read
 * by reflection from a private field of AnimationObject3dContainer.
 */
package com.cmcm.gl.engine.c3dengine.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cmcm.gl.engine.c3dengine.primitives.AnimationObject3dContainer;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ColladaParserTest {

    /** A triangle with normals and texture coordinates, a quad polylist, and a two-frame animation. */
    public static final String DAE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">"
            + "<library_geometries><geometry id=\"g\"><mesh>"
            + "<source id=\"pos\"><float_array id=\"pos-a\" count=\"12\">0 0 0 1 0 0 1 1 0 0 1 0</float_array>"
            + "<technique_common><accessor source=\"#pos-a\" count=\"4\" stride=\"3\"/></technique_common></source>"
            + "<source id=\"nor\"><float_array id=\"nor-a\" count=\"3\">0 0 1</float_array></source>"
            + "<source id=\"uv\"><float_array id=\"uv-a\" count=\"8\">0 0 1 0 1 0.25 0 1</float_array>"
            + "<technique_common><accessor source=\"#uv-a\" count=\"4\" stride=\"2\"/></technique_common></source>"
            + "<vertices id=\"v\"><input semantic=\"POSITION\" source=\"#pos\"/></vertices>"
            + "<triangles count=\"1\"><input semantic=\"VERTEX\" source=\"#v\" offset=\"0\"/>"
            + "<input semantic=\"NORMAL\" source=\"#nor\" offset=\"1\"/><input semantic=\"TEXCOORD\" source=\"#uv\" offset=\"2\" set=\"0\"/>"
            + "<p>0 0 0 1 0 1 2 0 2</p></triangles>"
            + "<polylist count=\"1\"><input semantic=\"VERTEX\" source=\"#v\" offset=\"0\"/><vcount>4</vcount><p>0 1 2 3</p></polylist>"
            + "</mesh></geometry></library_geometries>"
            + "<library_animations><animation id=\"spin-id\" name=\"spin\">"
            + "<source id=\"in\"><float_array id=\"in-a\" count=\"2\">0 1</float_array></source>"
            + "<source id=\"out\"><float_array id=\"out-a\" count=\"32\">1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1 1 0 0 5 0 1 0 0 0 0 1 0 0 0 0 1</float_array>"
            + "<technique_common><accessor source=\"#out-a\" count=\"2\" stride=\"16\"/></technique_common></source>"
            + "<sampler id=\"s\"><input semantic=\"INPUT\" source=\"#in\"/><input semantic=\"OUTPUT\" source=\"#out\"/></sampler>"
            + "<channel source=\"#s\" target=\"n/transform\"/></animation></library_animations></COLLADA>";

    /**
     * Builds a fresh parser on each call, with the null and 0 constructor arguments the tests use.
     * The name picks which animation's frames are kept; "walk" matches none and leaves the frame
     * list null.
     */
    static Object3dContainer parse(String animation) {
        ColladaParser parser = new ColladaParser(null, 0);
        parser.parse(new ByteArrayInputStream(DAE.getBytes(StandardCharsets.UTF_8)));
        parser.setAnimationMode(animation);
        return parser.getParsedObject();
    }

    @SuppressWarnings("unchecked")
    static ArrayList<float[]> frames(Object3dContainer object) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the private field is renamed.
        Field field = AnimationObject3dContainer.class.getDeclaredField("mFrameMatrixDatas");
        field.setAccessible(true);
        // The cast is unchecked because Field.get returns Object.
        return (ArrayList<float[]>) field.get(object);
    }

    @Test
    public void readsTrianglesPolylistsAndTheNamedAnimation() throws Exception {
        Object3dContainer object = parse("spin");
        // one triangle and a quad split in two, each corner its own vertex
        assertEquals(9, object.points().size());
        assertEquals(3, object.faces().size());
        // The triangle's corners are (position, normal, uv) = (0,0,0), (1,0,1) and (2,0,2), so
        // vertex 1 is at position (1,0,0) and has normal (0,0,1).
        assertEquals(1f, object.points().pxX(1), 0);
        assertEquals(1f, object.normals().pxZ(1), 0);
        // v counts from the top of the texture
        assertEquals(1f, object.uvs().getU(2), 0);
        // uv 2 is (1, 0.25), stored as v = 1 - 0.25 = 0.75.
        assertEquals(0.75f, object.uvs().getV(2), 0);
        // Vertices 3 to 8 come from the polylist, which has no NORMAL input, so their normals stay
        // 0.
        assertEquals(0f, object.normals().pxZ(4), 0);
        // quad 0 1 2 3 -> 0 1 2 and 0 2 3
        assertEquals(1f, object.points().pxY(8), 0);
        // Vertex 8 is the last corner of triangle 0 2 3, which is position 3, (0,1,0).
        assertEquals(0f, object.points().pxX(8), 0);

        ArrayList<float[]> frames = frames(object);
        // The INPUT source 0 1 gives two keyframes.
        assertEquals(2, frames.size());
        // Frame 0 is the identity matrix, so its translation slot holds 0.
        assertEquals(0f, frames.get(0)[12], 0);
        // row-major translation 5 lands in the column-major translation slot
        assertEquals(5f, frames.get(1)[12], 0);
        assertEquals(0f, frames.get(1)[3], 0);

        // no such animation: the model stands still
        assertNull(frames(parse("walk")));
        // With no animation name the geometry is still built in full.
        assertEquals(9, parse(null).points().size());
    }
}
