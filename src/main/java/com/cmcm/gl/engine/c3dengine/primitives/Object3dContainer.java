/*
 * Builds a tree of Object3d. Children are kept in a list; a child gets this container as its
 * parent when added and loses it when removed, and every change calls invalidate. Drawing and
 * prepare recurse through the list in order.
 */
package com.cmcm.gl.engine.c3dengine.primitives;

import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.graphics.GraphicsCommander;

import java.util.ArrayList;

/**
 * An Object3d with an ordered list of children. It draws its own geometry first, then each child
 * in list order, all inside one MatrixStack level, so its transform and alpha reach the children
 * and nothing leaks into the objects drawn after it.
 */
public class Object3dContainer extends Object3d {
    protected ArrayList<Object3d> mChildren = new ArrayList<Object3d>();

    /**
     * No geometry of its own: only the children are drawn.
     */
    public Object3dContainer() {
        // Zero points and faces, with no uvs, normals or colours.
        super(0, 0, false, false, false);
    }

    /**
     * Uvs and normals on, colours off.
     */
    public Object3dContainer(int maxPoints, int maxFaces) {
        super(maxPoints, maxFaces, true, true, false);
    }

    public Object3dContainer(int maxPoints, int maxFaces, Boolean hasUvs, Boolean hasNormals, Boolean hasColors) {
        super(maxPoints, maxFaces, hasUvs, hasNormals, hasColors);
    }

    public Object3dContainer(int maxPoints, int maxFaces, Boolean hasUvs, Boolean hasNormals, Boolean hasColors,
            boolean fastBuffer) {
        super(maxPoints, maxFaces, hasUvs, hasNormals, hasColors, fastBuffer);
    }

    /**
     * Appends the child, so it is drawn last and hit-tested first.
     */
    public void addChild(Object3d child) {
        mChildren.add(child);
        child.parent(this);
        invalidate();
    }

    /**
     * Returns false and changes nothing when child is not in the list; only its first occurrence
     * is removed.
     */
    public boolean removeChild(Object3d child) {
        boolean removed = mChildren.remove(child);
        if (removed) {
            child.parent(null);
            invalidate();
        }
        return removed;
    }

    public Object3d removeChildAt(int index) {
        // A bad index throws IndexOutOfBoundsException before any parent is touched.
        Object3d child = mChildren.remove(index);
        child.parent(null);
        invalidate();
        return child;
    }

    public Object3d getChildAt(int index) {
        return mChildren.get(index);
    }

    public ArrayList<Object3d> children() {
        // Returns the live list: changes made through it skip parent() and invalidate().
        return mChildren;
    }

    /**
     * The container's alpha multiplies into its children's, after its own geometry is drawn.
     */
    @Override
    public void dispatchDraw() {
        // An invisible container skips its children as well.
        if (visible()) {
            onDrawStart();
            MatrixStack.glPushMatrix();
            draw();
            MatrixStack.glColor(alpha(), getDefaultColor());
            for (int i = 0; i < mChildren.size(); i++) {
                mChildren.get(i).dispatchDraw();
            }
            // Popping only after the children keeps their matrix changes inside this container.
            MatrixStack.glPopMatrix();
            onDrawEnd();
        }
    }

    @Override
    public void prepare(GraphicsCommander commander) {
        // Prepares its own resources first, then each child's, recursing through nested
        // containers.
        super.prepare(commander);
        for (int i = 0; i < mChildren.size(); i++) {
            mChildren.get(i).prepare(commander);
        }
    }
}
