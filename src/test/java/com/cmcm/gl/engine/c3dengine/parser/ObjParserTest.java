/*
 * Feeds a two-object OBJ text to ObjParser and checks the parsed model. Each "o" line becomes a
 * named child container. Faces are fanned into triangles with one vertex per corner, and v/vt/vn
 * indices count across the whole file rather than per object. A second parse on the same parser
 * must start from nothing.
 */
package com.cmcm.gl.engine.c3dengine.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.vos.Number3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ObjParserTest {

    /**
     * The plate has four positions, four uvs, one normal and one quad that uses all three. The
     * wedge adds a fifth position at z 2, one face in v//vn form and one face with positions only.
     */
    static final String MODEL = ""
            + "o plate\n"
            + "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\n"
            + "vt 0 0\nvt 1 0\nvt 1 0.25\nvt 0 1\n"
            + "vn 0 0 1\n"
            + "f 1/1/1 2/2/1 3/3/1 4/4/1\n"
            + "o wedge\n"
            + "v 0 0 2\n"
            + "f 2//1 5//1 3//1\n"
            + "f 5 1 4\n";

    @Test
    public void loadsEveryObjectOfTheFileWithItsFaces() {
        ObjParser parser = new ObjParser(null, 0);
        parser.parse(new ByteArrayInputStream(MODEL.getBytes(StandardCharsets.UTF_8)));
        Object3dContainer model = parser.getParsedObject();

        // Two "o" lines give two children.
        assertEquals(2, model.children().size());
        Object3d plate = model.getChildAt(0);
        Object3d wedge = model.getChildAt(1);
        assertTrue(plate instanceof Object3dContainer);
        assertSame(model, plate.parent());
        assertEquals("plate", plate.name());
        assertEquals("wedge", wedge.name());

        // the quad is split into two triangles round its first corner
        assertEquals(2, plate.faces().size());
        assertEquals(6, plate.points().size());
        int[] corners = {0, 1, 2, 0, 2, 3};
        float[][] positions = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (int i = 0; i < 6; i++) {
            // The face buffer holds three shorts per triangle, each an index into points.
            short index = plate.faces().buffer().get(i);
            Number3d point = plate.points().getAsNumber3dPX(index);
            assertEquals(positions[corners[i]][0], point.x, 0f);
            assertEquals(positions[corners[i]][1], point.y, 0f);
        }
        // texture v is turned over, normals are kept
        assertEquals(1, plate.uvs().getU(2), 0f);
        // vt 3 is (1, 0.25) and is stored with v negated: 0.25 becomes -0.25.
        assertEquals(-0.25f, plate.uvs().getV(2), 0f);
        // Point 4 is a corner of the second triangle and carries vn 1, whose z is 1.
        assertEquals(1, plate.normals().getAsNumber3dPX(4).z, 0f);

        // indices reach the vertices of the whole file; missing coordinates stay 0
        assertEquals(2, wedge.faces().size());
        // Face "2//1 5//1 3//1" puts v5 = (0,0,2) at corner 1. Face "5 1 4" gives corners 3 to 5,
        // so corner 3 has no normal and corner 5 is v4 = (0,1,0).
        assertEquals(2, wedge.points().getAsNumber3dPX(1).z, 0f);
        assertEquals(1, wedge.normals().getAsNumber3dPX(1).z, 0f);
        assertEquals(0, wedge.uvs().getU(0), 0f);
        assertEquals(0, wedge.normals().getAsNumber3dPX(3).z, 0f);
        assertEquals(1, wedge.points().getAsNumber3dPX(5).y, 0f);

        // the parser forgets what it read, so the next file starts over
        parser.parse(new ByteArrayInputStream("v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n"
                .getBytes(StandardCharsets.UTF_8)));
        Object3dContainer next = parser.getParsedObject();
        assertEquals(1, next.children().size());
        assertEquals(1, next.getChildAt(0).faces().size());
        // The new text has no "o" line, so its one child does not take the old name.
        assertFalse("plate".equals(next.getChildAt(0).name()));
    }
}
