/*
 * Checks the point, face, uv and normal buffers that Rectangle, Sphere and Button build. Corners
 * are read as pixels, and frontNormal works out each triangle's winding from its three indexed
 * corners. Button items are placed, turned and textured one at a time before their quads are read
 * back from the button's shared buffers.
 */
package com.cmcm.gl.engine.c3dengine.primitives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.engine.c3dengine.button.Button;
import com.cmcm.gl.engine.c3dengine.button.ButtonItem;
import com.cmcm.gl.engine.vos.Number3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ShortBuffer;

@RunWith(RobolectricTestRunner.class)
public class PrimitivesTest {

    /**
     * Compares one point within 0.001, and the message names the axis and the index.
     */
    static void assertPoint(Object3d object, int index, float x, float y, float z) {
        Number3d point = object.points().getAsNumber3dPX(index);
        assertEquals("x" + index, x, point.x, 0.001f);
        assertEquals("y" + index, y, point.y, 0.001f);
        assertEquals("z" + index, z, point.z, 0.001f);
    }

    /**
     * The face turned towards the camera by counter-clockwise winding, which is the one not
     * culled.
     */
    static Number3d frontNormal(Object3d object, int face) {
        ShortBuffer faces = object.faces().buffer();
        Number3d a = object.points().getAsNumber3dPX(faces.get(face * 3));
        Number3d b = object.points().getAsNumber3dPX(faces.get(face * 3 + 1));
        Number3d c = object.points().getAsNumber3dPX(faces.get(face * 3 + 2));
        float ux = b.x - a.x, uy = b.y - a.y, uz = b.z - a.z;
        float vx = c.x - a.x, vy = c.y - a.y, vz = c.z - a.z;
        // Cross product (b - a) × (c - a): it points towards the side seeing counter-clockwise
        // order, and its length is twice the triangle's area, so 0 for a flat triangle.
        return new Number3d(uy * vz - uz * vy, uz * vx - ux * vz, ux * vy - uy * vx);
    }

    @Test
    public void rectangleSphereAndButtonBuildTheirMeshes() {
        // mirrored in x unless reversed; both faces look at the camera on +z
        Rectangle rectangle = new Rectangle(200, 100);
        assertEquals(4, rectangle.points().size());
        assertEquals(2, rectangle.faces().size());
        // Point 0 of a 200 × 100 rectangle is (100, -50), so +x comes first and carries u 1.
        assertPoint(rectangle, 0, 100, -50, 0);
        assertPoint(rectangle, 3, -100, 50, 0);
        assertEquals(1, rectangle.uvs().getU(0), 0f);
        // v is 1 at the bottom corner and 0 at the top.
        assertEquals(1, rectangle.uvs().getV(0), 0f);
        assertEquals(0, rectangle.uvs().getV(3), 0f);
        assertTrue(frontNormal(rectangle, 0).z > 0 && frontNormal(rectangle, 1).z > 0);
        rectangle.resize(50, 100);
        // resize rebuilds the corners: a width of 50 gives ±25.
        assertPoint(rectangle, 0, 25, -50, 0);
        assertPoint(rectangle, 1, -25, -50, 0);
        // With both trailing flags true, point 0 moves to -100.
        assertPoint(new Rectangle(200, 100, 1, 1, true, true), 0, -100, -50, 0);

        // rings from the top pole to the bottom one, every face turned outwards
        Sphere sphere = new Sphere(10, 4, 2);
        // Radius 10 with 4 segments and 2 rings gives 5 × 3 = 15 points (the seam column is
        // repeated) and 4 × 2 × 2 = 16 faces.
        assertEquals(15, sphere.points().size());
        assertEquals(16, sphere.faces().size());
        assertPoint(sphere, 0, 0, 10, 0);
        assertPoint(sphere, 5, -10, 0, 0);
        assertPoint(sphere, 14, 0, -10, 0);
        // Point 5 opens the middle row, so v is 0.5, and its unit normal points out along -x.
        assertEquals(0.5f, sphere.uvs().getV(5), 0f);
        assertEquals(-1, sphere.normals().getAsNumber3dPX(5).x, 0.001f);
        // at the poles one triangle of each quad has no area
        int outwards = 0;
        for (int face = 0; face < 16; face++) {
            Number3d normal = frontNormal(sphere, face);
            Number3d corner = sphere.points().getAsNumber3dPX(sphere.faces().buffer().get(face * 3 + 1));
            // facing is the dot product of the normal and a corner. Flat pole triangles give about
            // 0, hence the -0.01 margin, and only non-flat faces pass 1.
            float facing = normal.x * corner.x + normal.y * corner.y + normal.z * corner.z;
            assertTrue("face " + face, facing > -0.01f);
            outwards += facing > 1 ? 1 : 0;
        }
        // One clearly outward triangle per quad: 8 of 16.
        assertEquals(8, outwards);

        // one quad per item, placed and textured by the item
        Button button = new Button(3, 16, 256);
        // 3 items × 4 points = 12 points, and 3 × 2 = 6 faces.
        assertEquals(12, button.points().size());
        assertEquals(6, button.faces().size());
        ButtonItem item = button.getItem(1);
        // On a 16-pixel grid this makes a 32 × 16 quad, with u from 32/256 to 64/256 and v from
        // 16/256 to 32/256.
        item.setTextureAllAndMathSizePX(2, 1, 2, 1);
        item.position().x = 100;
        item.rotation().z = 90;
        item.updateAll();
        // 32 x 16 turned a quarter round, then moved
        assertPoint(button, item.pointIndex1, 108, 16, 0);
        assertPoint(button, item.pointIndex4, 92, -16, 0);
        assertEquals(64 / 256f, button.uvs().getU(item.pointIndex1), 1e-6f);
        assertEquals(32 / 256f, button.uvs().getU(item.pointIndex2), 1e-6f);
        assertEquals(32 / 256f, button.uvs().getV(item.pointIndex1), 1e-6f);
        assertEquals(16 / 256f, button.uvs().getV(item.pointIndex3), 1e-6f);
        // Face 2 is the first triangle of item 1.
        assertTrue(frontNormal(button, 2).z > 0);
    }
}
