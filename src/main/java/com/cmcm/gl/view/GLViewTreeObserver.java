/*
 * Keeps global-layout listeners in a copy-on-write list, so dispatch walks a fixed snapshot while
 * add and remove can run from inside listeners or on other threads. merge lets one observer take
 * on another's listeners.
 */
package com.cmcm.gl.view;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners about events of a whole view tree. Listeners may remove themselves while being
 * called.
 */
public final class GLViewTreeObserver {

    public interface OnGlobalLayoutListener {
        void onGlobalLayout();
    }

    private final CopyOnWriteArrayList<OnGlobalLayoutListener> mOnGlobalLayoutListeners =
            new CopyOnWriteArrayList<OnGlobalLayoutListener>();

    public void addOnGlobalLayoutListener(OnGlobalLayoutListener listener) {
        // Adding the same listener twice stores it twice, so it is called twice per layout; each
        // remove takes out one copy.
        mOnGlobalLayoutListeners.add(listener);
    }

    /**
     * The name before API 16; same as removeOnGlobalLayoutListener.
     */
    @Deprecated
    public void removeGlobalOnLayoutListener(OnGlobalLayoutListener listener) {
        removeOnGlobalLayoutListener(listener);
    }

    public void removeOnGlobalLayoutListener(OnGlobalLayoutListener listener) {
        mOnGlobalLayoutListeners.remove(listener);
    }

    /**
     * Called by the root after each layout of the tree.
     */
    public void dispatchOnGlobalLayout() {
        // A listener added or removed during this loop takes effect from the next layout.
        for (OnGlobalLayoutListener listener : mOnGlobalLayoutListeners) {
            listener.onGlobalLayout();
        }
    }

    void merge(GLViewTreeObserver observer) {
        // Appends the other observer's listeners, duplicates included, and leaves the other
        // observer unchanged.
        mOnGlobalLayoutListeners.addAll(observer.mOnGlobalLayoutListeners);
    }
}
