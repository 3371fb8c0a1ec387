/*
 * put() wraps each owner in a KeyReference registered with mQueue. Once the garbage collector
 * clears an owner, its reference is queued. gc() drains the queue and removes each entry by that
 * same reference object. That works because a cleared reference still keeps its hash and still
 * equals itself. entrySet() only reads: it copies out the live pairs and leaves collected entries
 * for gc().
 */
package com.cmcm.gl.engine.cache;

import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.vos.TextureElement;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Texture elements keyed weakly by their owners, compared by identity: an owner nothing else
 * holds is collected, and gc() then hands back its element. The methods are synchronized because
 * owners register from any thread while the GL thread walks and cleans the map.
 */
public class TextureHashMap<K, V extends TextureElement> {
    /**
     * Keys are KeyReference wrappers, so the map never holds its owners strongly.
     */
    private final HashMap<KeyReference<K>, V> mMap = new HashMap<KeyReference<K>, V>();
    private final ReferenceQueue<K> mQueue = new ReferenceQueue<K>();

    public synchronized V put(K key, V value) {
        // A new wrapper for an owner already present has the same hash and equals the stored one,
        // so the value is replaced and the old value returned. A spare wrapper polled later finds
        // no entry and gets a null value.
        return mMap.put(new KeyReference<K>(key, mQueue), value);
    }

    /**
     * Entries not yet removed by gc(), including those whose owner was just collected.
     */
    public synchronized int size() {
        return mMap.size();
    }

    /**
     * A snapshot of the entries whose owner is still alive.
     */
    public synchronized Set<Map.Entry<K, V>> entrySet() {
        Set<Map.Entry<K, V>> entries = new LinkedHashSet<Map.Entry<K, V>>();
        for (Map.Entry<KeyReference<K>, V> entry : mMap.entrySet()) {
            // Null when the owner has been collected but gc() has not yet run.
            K key = entry.getKey().get();
            if (key != null) {
                entries.add(new AbstractMap.SimpleEntry<K, V>(key, entry.getValue()));
            }
        }
        return entries;
    }

    /**
     * Removes the entries whose owner was collected, deletes their textures (the size stays set)
     * and returns the elements that still had one; an element whose texture was already deleted
     * is no longer counted by its owner. Runs on the GL thread.
     */
    public synchronized List<V> gc() {
        List<V> removed = new ArrayList<V>();
        Reference<? extends K> reference;
        // Drains every queued reference in one call, so one gc() handles all owners collected
        // since the last.
        while ((reference = mQueue.poll()) != null) {
            V value = mMap.remove(reference);
            // Elements whose texture is already deleted still leave the map but are not deleted
            // again or returned.
            if (value != null && value.isValid()) {
                TextureManager.deleteTexture(value);
                removed.add(value);
            }
        }
        return removed;
    }

    private static class KeyReference<K> extends WeakReference<K> {
        private final int mHash;

        KeyReference(K key, ReferenceQueue<K> queue) {
            super(key, queue);
            // Fixed at construction, so the bucket stays findable after the referent is cleared.
            mHash = System.identityHashCode(key);
        }

        @Override
        public int hashCode() {
            return mHash;
        }

        @Override
        public boolean equals(Object other) {
            // This is the only path that matches a cleared reference, and gc() removes entries
            // through it.
            if (this == other) {
                return true;
            }
            if (!(other instanceof KeyReference)) {
                return false;
            }
            Object key = get();
            // Identity comparison: two distinct owners that are equal() still get separate
            // entries.
            return key != null && key == ((KeyReference<?>) other).get();
        }
    }
}
