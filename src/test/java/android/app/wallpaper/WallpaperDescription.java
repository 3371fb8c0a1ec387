/*
 * getCropHints returns the same SparseArray on every call, empty at the start, so anything put
 * into it stays for this object's life.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Test-only: the one framework class that android-all 15 lacks and Robolectric's WallpaperManager
 * shadow names, so that WallpaperManager loads. Only the member the shadow calls.
 */
public final class WallpaperDescription {

    private final SparseArray<Rect> mCropHints = new SparseArray<Rect>();

    public SparseArray<Rect> getCropHints() {
        return mCropHints;
    }
}
