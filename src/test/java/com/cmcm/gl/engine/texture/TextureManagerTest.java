/*
 * Checks TextureManager's bookkeeping: textures are counted while alive, a deleted one waits in a
 * deleting queue until TextureManager.gc, and a TextureHashMap hands back the elements of owners
 * the garbage collector has reclaimed. The log string is the only view of the counts, so the
 * asserts search it for "count:" and "deleting:" values.
 */
package com.cmcm.gl.engine.texture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.c3dengine.api.CTextureManager;
import com.cmcm.gl.engine.cache.TextureHashMap;
import com.cmcm.gl.engine.vos.TextureElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextureManagerTest {

    @Test
    public void texturesAreCountedUntilReleased() {
        // onDestroy resets the static counts, so the counts below start from this test's textures
        // only.
        TextureManager.onDestroy();
        CTextureManager manager = new CTextureManager();
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        TextureElement element = manager.createTexture(bitmap);
        assertNotEquals(0, element.getId());
        assertEquals(8, element.getWidth());
        assertEquals(4, element.getHeight());
        // The bitmap is not recycled, unlike the BitmapRecycleTexture one below.
        assertFalse(bitmap.isRecycled());

        // uploaded once, then the bitmap is given up
        BitmapRecycleTexture recycleTexture = new BitmapRecycleTexture();
        Bitmap temporary = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        recycleTexture.setBitmap(temporary);
        recycleTexture.prepareTexture();
        assertTrue(temporary.isRecycled());
        assertTrue(recycleTexture.hasTexture());
        // count:2 is the element from CTextureManager plus the recycle texture; the log is passed
        // as the message so a failure shows it.
        assertTrue(TextureManager.log(), TextureManager.log().contains("count:2"));

        manager.deleteTexture(element);
        // Deleting clears the id but keeps the size, which the memory count still reads.
        assertEquals(0, element.getId());
        assertEquals(8, element.getWidth());
        assertTrue(TextureManager.log(), TextureManager.log().contains("count:1"));
        // The deleted texture is queued and only freed by the next TextureManager.gc, which
        // empties the queue.
        assertTrue(TextureManager.log().contains("deleting:1"));
        TextureManager.gc();
        assertTrue(TextureManager.log().contains("deleting:0"));
    }

    /**
     * RenewableTexture registers every texture in this map; when one is collected its element
     * comes back, sized, for the memory count, and its GL texture is freed. One whose texture
     * RenewableTexture.gc already deleted (and uncounted) does not come back.
     */
    @Test
    public void collectedOwnersHandBackTheirTextures() throws InterruptedException {
        TextureHashMap<Object, TextureElement> map = new TextureHashMap<Object, TextureElement>();
        // Held in a local until the end, so this key stays reachable and its entry must survive.
        Object kept = new Object();
        TextureElement keptElement = TextureManager.createTexture(4, 4);
        TextureElement lostElement = TextureManager.createTexture(2, 2);
        TextureElement deletedElement = TextureManager.createTexture(2, 2);
        // Deleted before it goes in the map, as RenewableTexture.gc would already have done, so it
        // must not be handed back again.
        TextureManager.deleteTexture(deletedElement);
        map.put(kept, keptElement);
        map.put(new Object(), lostElement);
        map.put(new Object(), deletedElement);

        List<TextureElement> removed = new ArrayList<TextureElement>();
        // System.gc gives no promise, so it retries up to 100 times with short sleeps until only
        // the kept entry is left.
        for (int i = 0; i < 100 && map.size() > 1; i++) {
            System.gc();
            Thread.sleep(10);
            removed.addAll(map.gc());
        }
        // Both unreferenced keys were collected, but only lostElement comes back, because
        // deletedElement was already deleted.
        assertEquals(Collections.singletonList(lostElement), removed);
        assertEquals(0, lostElement.getId());
        // The returned element has its id cleared but keeps its width for the memory count.
        assertEquals(2, lostElement.getWidth());
        assertNotEquals(0, keptElement.getId());
        assertEquals(1, map.size());
        assertSame(kept, map.entrySet().iterator().next().getKey());
    }
}
