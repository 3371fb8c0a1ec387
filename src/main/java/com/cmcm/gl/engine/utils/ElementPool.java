/*
 * Generic object pool: acquire reuses the most recently released element, or calls the subclass's
 * createElement when empty, and release stores a non-null element for reuse.
 */
package com.cmcm.gl.engine.utils;

import java.util.ArrayList;

public abstract class ElementPool<T>
{
    private ArrayList<T> mElementsPool;

    public ElementPool()
    {
        mElementsPool = new ArrayList<T>();
    }

    public abstract T createElement();

    public T acquire()
    {
        return mElementsPool.isEmpty() ? createElement() : mElementsPool.remove(size() - 1);
    }

    public int size()
    {
        return mElementsPool.size();
    }

    public boolean release(T element)
    {
        if (element != null)
        {
            mElementsPool.add(element);
            return true;
        } else
        {
            // Releasing null throws an Error rather than returning false, so the pool never holds
            // null; duplicates are not checked.
            throw new Error("elementPool release error");
        }
    }
}
