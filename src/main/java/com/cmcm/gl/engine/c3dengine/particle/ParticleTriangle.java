/*
 * Draws a fixed number of independent triangles as one mesh, giving each ParticleTriangleItem
 * three consecutive vertices. Every draw first walks all items. For each item whose color, vertex
 * or normal flag is raised, that data is rewritten into the shared Fast buffers and the flag is
 * cleared, and then any attached animator is stepped. After the walk each buffer is flushed. When
 * VBOs are in use, only the buffers that report a change are uploaded again, before the container
 * draws.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.vos.buffer.FastColorBuffer;
import com.cmcm.gl.engine.vos.buffer.FastUVBuffer;
import com.cmcm.gl.engine.vos.buffer.FastVertexBuffer;

import java.util.ArrayList;

public class ParticleTriangle extends Object3dContainer {
    private ArrayList<ParticleTriangleItem> mParticleLists;
    private int mParticleCount;
    private String TAG = "ParticleTriangle";

    /**
     * Allocates three vertices per triangle up front. The count never changes afterwards, so
     * size() and the item list stay fixed. The public constructor always enables vertex colors.
     */
    private ParticleTriangle(int particleCounts, boolean hasColors) {
        super(particleCounts * 3, 0, true, true, hasColors, true);
        this.mParticleCount = particleCounts;
        mParticleLists = new ArrayList<ParticleTriangleItem>();
        create(particleCounts);
    }

    public ParticleTriangle(int particleCounts) {
        this(particleCounts, true);
    }

    @Override
    public void draw() {
        // Buffers must be refreshed before the parent draws, or the frame would show the previous
        // frame's geometry.
        updateParticleInfo();
        super.draw();
    }

    protected void updateParticleInfo() {
        for (int i = 0; i < mParticleCount; i++) {
            ParticleTriangleItem item = mParticleLists.get(i);

            if (item.needUpdateColor()) {
                updateColor(item);
            }

            if (item.needUpdateVertex()) {
                updateVertex(item);
            }

            if (item.needUpdateNormal()) {
                updateNormal(item);
            }

            // The animator runs after this item's data is written, so whatever it changes is
            // raised as dirty and reaches the buffers on the next draw.
            if (item.getAnimator() != null) {
                item.getAnimator().onAnimationUpdate();
            }
        }

        // flush() returning true triggers a re-upload only when VBOs are enabled, so a buffer
        // whose flush returns false is not uploaded.
        FastVertexBuffer fastpoints = (FastVertexBuffer) this.vertices().points();
        if (fastpoints.flush() && this.useVBO()) {
            updatePointsVBO();
        }

        FastVertexBuffer fastnormals = (FastVertexBuffer) this.vertices().normals();
        if (fastnormals.flush() && this.useVBO()) {
            updateNormalVBO();
        }


        FastUVBuffer fastuvs = (FastUVBuffer) this.vertices().uvs();
        if (fastuvs.flush() && this.useVBO()) {
            updateUvsVBO();
        }


        FastColorBuffer fastcolors = (FastColorBuffer) this.vertices().colors();
        if (fastcolors.flush() && this.useVBO()) {
            updateColorVBO();
        }
    }

    public int size() {
        return this.mParticleCount;
    }

    /**
     * Every vertex is added before any item exists, so item i can map to vertices 3i, 3i+1 and
     * 3i+2; for example, item 4 owns 12, 13 and 14.
     */
    private void create(int numbers) {
        int count = numbers * 3;
        for (int j = 0; j < count; j++) {
            vertices().addVertex(0, 0, 0, 0.0f, 0.0f, 0.0f, 0, -1, 1, 1, 1, 1);
        }
        for (int i = 0; i < numbers; i++) {
            ParticleTriangleItem item = new ParticleTriangleItem();
            item.index = i;
            item.pointIndex1 = i * 3;
            item.pointIndex2 = item.pointIndex1 + 1;
            item.pointIndex3 = item.pointIndex1 + 2;

            mParticleLists.add(item);
        }
    }

    /**
     * No normal data is written; the flag is only cleared so the item is not revisited.
     */
    protected void updateNormal(ParticleTriangleItem item) {
        item.onUpdateNormal();
    }


    protected void updateVertex(ParticleTriangleItem item) {
        // A hidden triangle has all three corners placed at the origin, so it has no area and
        // draws nothing while keeping its vertex slots.
        if (!item.visible()) {
            item.sourcePosition1.x = item.sourcePosition2.x = item.sourcePosition3.x = 0;
            item.sourcePosition1.y = item.sourcePosition2.y = item.sourcePosition3.y = 0;
            item.sourcePosition1.z = item.sourcePosition2.z = item.sourcePosition3.z = 0;
        } else {
            item.sourcePosition1.x = item.pointPosition1.x;
            item.sourcePosition1.y = item.pointPosition1.y;
            item.sourcePosition1.z = item.pointPosition1.z;

            item.sourcePosition2.x = item.pointPosition2.x;
            item.sourcePosition2.y = item.pointPosition2.y;
            item.sourcePosition2.z = item.pointPosition2.z;


            item.sourcePosition3.x = item.pointPosition3.x;
            item.sourcePosition3.y = item.pointPosition3.y;
            item.sourcePosition3.z = item.pointPosition3.z;


            // Scaling applies to x and y only and is skipped when both factors are 1; the z scale
            // is not used here.
            if (item.getScaleX() != 1.0f || item.getScaleY() != 1.0f) {
                item.sourcePosition1.x = item.sourcePosition1.x * item.scale.x;
                item.sourcePosition2.x = item.sourcePosition2.x * item.scale.x;
                item.sourcePosition3.x = item.sourcePosition3.x * item.scale.x;

                item.sourcePosition1.y = item.sourcePosition1.y * item.scale.y;
                item.sourcePosition2.y = item.sourcePosition2.y * item.scale.y;
                item.sourcePosition3.y = item.sourcePosition3.y * item.scale.y;
            }


            // Rotations are stored in degrees and converted here, so 90 becomes about 1.5708
            // radians. The corners are then turned about X, then Y, then Z, and changing this
            // order changes the result for combined rotations.
            float roateX = (float) (item.rotation.x * RADUAN_UNIT);
            float roateY = (float) (item.rotation.y * RADUAN_UNIT);
            float roateZ = (float) (item.rotation.z * RADUAN_UNIT);

            if (roateX != 0) {
                item.sourcePosition1.rotateX(roateX);
                item.sourcePosition2.rotateX(roateX);
                item.sourcePosition3.rotateX(roateX);
            }


            if (roateY != 0) {
                item.sourcePosition1.rotateY(roateY);
                item.sourcePosition2.rotateY(roateY);
                item.sourcePosition3.rotateY(roateY);
            }


            if (roateZ != 0) {
                item.sourcePosition1.rotateZ(roateZ);
                item.sourcePosition2.rotateZ(roateZ);
                item.sourcePosition3.rotateZ(roateZ);
            }


            // Translation comes last, so scale and rotation act around the item's own origin
            // rather than the mesh origin.
            item.sourcePosition1.add(item.position);
            item.sourcePosition2.add(item.position);
            item.sourcePosition3.add(item.position);
        }

        points().setPX(item.pointIndex1, item.sourcePosition1);
        points().setPX(item.pointIndex2, item.sourcePosition2);
        points().setPX(item.pointIndex3, item.sourcePosition3);

        item.onUpdateVertex();
    }

    private void updateColor(ParticleTriangleItem item) {
        // Colors are written premultiplied: tmp combines the color's own alpha with the item alpha
        // scaled to 0 to 1, and each channel is multiplied by it. With glA 1.0 and alpha 127.5,
        // tmp is 0.5 and every channel is halved. When the mesh has no color buffer the flag stays
        // raised, so this check repeats on each draw.
        if (vertices().hasColors()) {
            float tmp = item.color.glA * item.alpha / 255;
            float r = tmp * item.color.glR;
            float g = tmp * item.color.glG;
            float b = tmp * item.color.glB;

            vertices().colors().set(item.pointIndex1, r, g, b, tmp);
            vertices().colors().set(item.pointIndex2, r, g, b, tmp);
            vertices().colors().set(item.pointIndex3, r, g, b, tmp);

            item.onUpdateColor();
        }
    }

    /**
     * Degrees-to-radians factor used by updateVertex.
     */
    protected static double RADUAN_UNIT = Math.PI / 180;


    /**
     * The index is a particle index, not a vertex index; values outside 0 to size()-1 throw
     * IndexOutOfBoundsException from the list.
     */
    public ParticleTriangleItem getItem(int index) {
        return mParticleLists.get(index);
    }


}
