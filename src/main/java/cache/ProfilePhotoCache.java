package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded profile and group pictures, by image id. A picture that changes or goes away is removed
 * here.
 */
public class ProfilePhotoCache {

    private static final LruCache<String, Bitmap> photos = new LruCache<String, Bitmap>(32);

    public static void remove(String imageId) {
        if (imageId == null || imageId.equals("")) return;
        photos.remove(imageId);
    }
}
