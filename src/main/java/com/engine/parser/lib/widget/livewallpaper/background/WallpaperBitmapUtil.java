/*
 * Loads wallpaper bitmaps from app resources, from a BitmapSource or from a file, reducing them
 * toward a target size; it also saves bitmaps as JPEG and deletes directory trees. Resource and
 * file loading use the same two-pass decode. A bounds-only pass reads the image size,
 * findBestSampleSize turns that size into a power-of-two sample size, and a second pass decodes
 * the pixels. File loading first reads the whole file into memory through getDiskBitmapByte and
 * streamToBytes.
 */
package com.engine.parser.lib.widget.livewallpaper.background;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.engine.parser.lib.widget.livewallpaper.KSystemUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperBitmapUtil {

    //保存bitmap到本地
    public static void saveBitmap(Bitmap bitmap, String path, int qulity) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bitmap.compress(Bitmap.CompressFormat.JPEG, qulity, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * load resource bitmap
     */
    public static Bitmap loadResourceBitmap(int resourceId, Bitmap.Config config) {
        // The screen size is the decode target, so the resource is subsampled only as far as it
        // stays at least screen-sized.
        int width = KSystemUtils.getScreenWidth();
        int height = KSystemUtils.getScreenHeight();
        Bitmap tempBitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels;
        // inJustDecodeBounds must be cleared again before the real decode.
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(KSystemUtils.getContext().getResources(), resourceId, opts);

        opts.inSampleSize = findBestSampleSize(opts.outWidth, opts.outHeight, width, height);
        opts.inJustDecodeBounds = false;

        opts.inPreferredConfig = (config == null) ? Bitmap.Config.ARGB_8888 : config;
        tempBitmap = BitmapFactory.decodeResource(KSystemUtils.getContext().getResources(), resourceId, opts);
        return tempBitmap;
    }

    public static BitmapSource.RectangleBitmap loadBitmapFromSource(BitmapSource source) {
        return loadBitmapFromSource(source, KSystemUtils.getScreenWidth(), KSystemUtils.getScreenHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Scale is max(w / width, h / height), so the scaled bitmap covers the whole w by h area and
     * overflows in one direction. Example: a 1000 by 500 bitmap with w 1080 and h 1920 gives
     * ratios 1.08 and 3.84, so the scale is 3.84 and the size is 3840 by 1920. If the source
     * returns null, the result holds a null bitmap and no size.
     */
    public static BitmapSource.RectangleBitmap loadBitmapFromSource(BitmapSource source, int w, int h, Bitmap.Config config) {
        BitmapSource.RectangleBitmap rectangleBitmap = new BitmapSource.RectangleBitmap();
        Bitmap bitmap = source.createBitmap(config);

        rectangleBitmap.setFinalBitmap(bitmap);

        if (bitmap != null) {
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            float beforeScale;
            float currentScale;
            float afterWidth;
            float afterHeight;
            beforeScale = w / bitmapWidth;
            currentScale = h /bitmapHeight;
            currentScale = Math.max(beforeScale, currentScale);

            afterWidth = bitmapWidth * currentScale;
            afterHeight = bitmapHeight * currentScale;
            rectangleBitmap.setRectangleSize(new float[] {afterWidth, afterHeight});
        }

        return rectangleBitmap;
    }

    /**
     * When w and h are both 0, the file is decoded at full size. Otherwise it is subsampled,
     * scaled down to fit and trimmed to even dimensions. Returns null for an unreadable or empty
     * file.
     */
    public static Bitmap loadDiskBitmap(File file, int w, int h, Bitmap.Config config) {
        byte[] data = getDiskBitmapByte(file);
        Bitmap tempBitmap = null;
        if (data != null && data.length > 0) {
            if (w == 0 && h == 0) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                if (config != null) {
                    opts.inPreferredConfig = config;
                }
                tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                int width = opts.outWidth;
                int height = opts.outHeight;
                opts.inJustDecodeBounds = false;
                if (config != null) {
                    opts.inPreferredConfig = config;
                }
                opts.inSampleSize = findBestSampleSize(width, height, w, h);
                tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                // A height over h scales by h / height; otherwise the width is over w and scales
                // by w / width. A result still wider than 1.5 w is scaled again by w / width.
                // Example: a 4000 by 2400 file with w 1600 and h 1920 gets sample size 1, then
                // scale 0.8 to 3200 by 1920, then 0.5 to 1600 by 960.
                if (tempBitmap != null && (tempBitmap.getWidth() > w || tempBitmap.getHeight() > h)) {

                    float beforeScale;
                    float currentScale;
                    int afterWidth;
                    int afterHeight;
                    int bitmapWidth = tempBitmap.getWidth();
                    int bitmapHeight = tempBitmap.getHeight();

                    if (bitmapHeight > h) {
                        beforeScale = ((float) h / bitmapHeight);
                        currentScale = beforeScale;
                    } else if (bitmapWidth > w) {
                        beforeScale = ((float) w / bitmapWidth);
                        currentScale = beforeScale;
                    } else {
                        beforeScale = ((float) h / bitmapHeight);
                        currentScale = beforeScale;
                    }

                    afterWidth = (int) (bitmapWidth * currentScale);
                    afterHeight = (int) (bitmapHeight * currentScale);

                    if (afterWidth > w * 1.5) {
                        beforeScale = ((float) w / afterWidth);
                        currentScale = beforeScale;
                        afterWidth = (int) (afterWidth * currentScale);
                        afterHeight = (int) (afterHeight * currentScale);
                    }

                    // Crop to even dimensions
                    Bitmap thumbnail = ThumbnailUtils.extractThumbnail(tempBitmap, afterWidth - afterWidth % 2, afterHeight - afterHeight % 2);
                    tempBitmap.recycle();
                    tempBitmap = thumbnail;
                } else {
                    // A bitmap already within bounds is only trimmed when a side is odd, so 1079
                    // by 1920 becomes 1078 by 1920.
                    if (tempBitmap != null && (tempBitmap.getWidth() % 2 != 0 || tempBitmap.getHeight() % 2 != 0)) {
                        tempBitmap = ThumbnailUtils.extractThumbnail(tempBitmap, (tempBitmap.getWidth()
                                - tempBitmap.getWidth() % 2), (tempBitmap.getHeight() - tempBitmap.getHeight() % 2));
                    }
                }
            }
        }
        return tempBitmap;
    }

    /**
     * The file length is cast to int. A length that wraps negative raises
     * NegativeArraySizeException, which is caught here like read errors and short reads, and null
     * is returned.
     */
    private static byte[] getDiskBitmapByte(File file) {
        byte[] bitmapData = null;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            bitmapData = streamToBytes(bis, (int) file.length());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NegativeArraySizeException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Returning here swallows any other failure while reading
            return bitmapData;
        }
    }

    /**
     * read may return fewer bytes than asked, so the loop continues until it has length bytes or
     * the stream ends. A short stream throws instead of returning a partial array.
     */
    private static byte[] streamToBytes(InputStream stream, int length) throws IOException {
        byte[] bytes = new byte[length];
        int count;
        int pos = 0;
        while (pos < length && ((count = stream.read(bytes, pos, length - pos)) != -1)) {
            pos += count;
        }
        if (pos != length) {
            throw new IOException("Expected " + length + " bytes, read " + pos + " bytes");
        }
        return bytes;
    }

    /**
     * Returns the largest power of two at or below the smaller size ratio, and at least 1, so the
     * subsampled image stays at least the desired size on both axes. Example: 4000 by 3000 into
     * 1080 by 1920 gives min(3.70, 1.56), so 1; 4320 by 7680 gives 4.
     */
    public static int findBestSampleSize(int actualWidth, int actualHeight,
                                         int desiredWidth, int desiredHeight) {
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }
        return (int) n;
    }

    /**
     * Deletes contents depth-first before the directory itself, because File.delete removes only
     * empty directories. The result reflects only that last delete, so any entry left inside makes
     * it false, as does a path that doesn't exist.
     */
    public static boolean deleteDirectory(File path) {
        // 递归删除文件夹
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    //文件删除
                    files[i].delete();
                }
            }
        }
        //文件夹删除
        return (path.delete());
    }

}
