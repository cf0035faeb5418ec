/*
 * A Glide transformation that crops bitmaps to a circle. It has no parameters, so every instance
 * is equal and has the same hash, and one fixed key feeds the disk cache. As a result, Glide
 * shares cached crops across instances.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/** Crops artwork to a circle. */
public class CircleTransformation extends BitmapTransformation {
    /**
     * Fixed bytes added to the cache key; changing them makes previously cached circle crops
     * unreachable.
     */
    private static final byte[] KEY = "unnamed.CircleTransformation".getBytes();

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int width, int height) {
        return TransformationUtils.circleCrop(pool, source, width, height);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleTransformation;
    }

    @Override
    public int hashCode() {
        return CircleTransformation.class.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(KEY);
    }
}
