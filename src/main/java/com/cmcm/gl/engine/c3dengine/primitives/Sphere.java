package com.cmcm.gl.engine.c3dengine.primitives;

import com.cmcm.gl.engine.c3dengine.utils.Utils;
import com.cmcm.gl.engine.vos.Color4;
import com.cmcm.gl.engine.vos.Number3d;

public class Sphere extends Object3dContainer {

    private int cols;

    private int rows;

    private float radius;

    public Sphere(float radius, int col, int row, Boolean uvs, Boolean normals, Boolean vertexColors) {
        // Each of row+1 rings holds col+1 vertices, and each grid cell is two triangles. Col 4,
        // row 2 gives 15 vertices and 16 faces.
        super((row + 1) * (col + 1), col * row * 2, uvs, normals, vertexColors);

        cols = col;
        rows = row;
        this.radius = radius;

        build();

    }


    public Sphere(float radius, int col, int row) {
        super((row + 1) * (col + 1), col * row * 2, true, true, false);

        cols = col;
        rows = row;
        this.radius = radius;

        build();

    }


    private void build() {

        Number3d n = new Number3d();
        Number3d pos = new Number3d();
        Number3d posFull = new Number3d();

        float u, v;
        float theta1, theta2;
        if (getDefaultColor() == null) {
            setDefaultColor(new Color4());
        }

        for (int r = 0; r <= rows; r++) {
            v = (float) r / (float) rows;
            theta1 = v * (float) Math.PI; // 0 to PI goes from top to bottom

            n.setAll(0, 1, 0); // start with a point on the top of a crude sphere
            n.rotateZ(theta1); // rotate the point by the rotation on the sides of the sphere: 0 to PI

            // c runs to cols inclusive, so the seam column is duplicated with u = 1 instead of
            // wrapping back to index 0.
            for (int c = 0; c <= cols; c++) {

                u = (float) c / (float) cols;
                theta2 = u * 2 * (float) (Math.PI); // 0 to 2*PI is a circle from the right
                // around back and to the right again

                pos.setAllFrom(n);
                pos.rotateY(theta2); // rotate the point by the require rotation around the Y-axis

                // pos stays unit length and is passed as the normal; only this copy is scaled to
                // the radius.
                posFull.setAllFrom(pos);
                posFull.multiply(radius);

                vertices().addVertex(posFull.x, posFull.y, posFull.z, u, v, pos.x, pos.y, pos.z, getDefaultColor().r, getDefaultColor().g, getDefaultColor().b, getDefaultColor().a);
            }

        }

        int ul, ur, br, bl, offset;
        int colLength = cols + 1;

        for (int r = 0; r < rows; r++) {
            offset = r * (colLength);

            for (int c = 0; c < cols; c++) {
                ul = offset + c;
                ur = offset + c + 1;
                // Adding colLength gives the same column on the next ring down.
                br = offset + ((c + 1) + colLength);
                bl = offset + ((c + 0) + colLength);

                Utils.addQuad(this, ul, ur, br, bl);
            }
        }

    }

}
