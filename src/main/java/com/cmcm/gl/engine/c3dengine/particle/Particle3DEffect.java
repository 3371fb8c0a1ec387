/*
 * Renders each ParticleItem as a quad, using the shared Particle3DShader. The quad's four points
 * hold corner offsets and its four normals hold the item's center. The shader adds the offsets in
 * view space, so updateVertex sets the quad's size and shape and updateNormal sets its place.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import com.cmcm.gl.engine.shader.program.AdvanceShader;

public class Particle3DEffect extends Particle {

    private String TAG = "Particle3DEffect";

    public Particle3DEffect(int count) {
        super(count);
        init();
    }

    public Particle3DEffect(int count, boolean useVertexColors) {
        super(count, useVertexColors);
        init();
    }

    /**
     * Every instance shares the single program returned by Particle3DShader.getShader.
     */
    private void init() {
        AdvanceShader shader = Particle3DShader.getShader();
        setCustomShader(shader);
    }

    /**
     * Writes the item's position into the normals of all four corners; the shader reads it as the
     * quad's center.
     */
    protected void updateNormal(ParticleItem item) {
        normals().setPX(item.pointIndex1, item.position);
        normals().setPX(item.pointIndex2, item.position);
        normals().setPX(item.pointIndex3, item.position);
        normals().setPX(item.pointIndex4, item.position);

        item.onUpdateNormal();
    }

    /**
     * Corner points are offsets around the center: with width 32 and scale 0.5, the corners lie at
     * plus or minus 8 on x and y.
     */
    @Override
    protected void updateVertex(ParticleItem item) {
        if (item.visible()) {
            final float halfWidth = item.width() / 2.0f;
            final float halfHeight = item.height() / 2.0f;

            item.sourcePosition1.x = halfWidth;
            item.sourcePosition1.y = -halfHeight;
            item.sourcePosition1.z = 0;

            item.sourcePosition2.x = -halfWidth;
            item.sourcePosition2.y = -halfHeight;
            item.sourcePosition2.z = 0;

            item.sourcePosition3.x = halfWidth;
            item.sourcePosition3.y = halfHeight;
            item.sourcePosition3.z = 0;

            item.sourcePosition4.x = -halfWidth;
            item.sourcePosition4.y = halfHeight;
            item.sourcePosition4.z = 0;

            // Scaling is skipped when both axis scales are 1; z stays zero, so a z scale does not
            // affect the quad.
            if (item.getScaleX() != 1 || item.getScaleY() != 1) {
                item.sourcePosition1.x *= item.scale.x;
                item.sourcePosition2.x *= item.scale.x;
                item.sourcePosition3.x *= item.scale.x;
                item.sourcePosition4.x *= item.scale.x;

                item.sourcePosition1.y *= item.scale.y;
                item.sourcePosition2.y *= item.scale.y;
                item.sourcePosition3.y *= item.scale.y;
                item.sourcePosition4.y *= item.scale.y;
            }

        } else {
            // A hidden item collapses to a single point, so its quad covers no area and draws
            // nothing.
            item.sourcePosition1.x = 0;
            item.sourcePosition2.x = 0;
            item.sourcePosition3.x = 0;
            item.sourcePosition4.x = 0;

            item.sourcePosition1.y = 0;
            item.sourcePosition2.y = 0;
            item.sourcePosition3.y = 0;
            item.sourcePosition4.y = 0;

            item.sourcePosition1.z = 0;
            item.sourcePosition2.z = 0;
            item.sourcePosition3.z = 0;
            item.sourcePosition4.z = 0;
        }

        // Stores the four offsets in the point buffer at the indices this item owns.
        points().setPX(item.pointIndex1, item.sourcePosition1);
        points().setPX(item.pointIndex2, item.sourcePosition2);
        points().setPX(item.pointIndex3, item.sourcePosition3);
        points().setPX(item.pointIndex4, item.sourcePosition4);

        item.onUpdateVertex();
    }
}
