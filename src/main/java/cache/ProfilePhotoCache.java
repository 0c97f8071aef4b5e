package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import database.CallLogDatabase;

/**
 * Decoded profile and group pictures, by image id, read through from the images table. A picture
 * that changes or goes away is removed here so the next read decodes the stored data again.
 */
public class ProfilePhotoCache {

    private static final LruCache<String, Bitmap> photos = new LruCache<String, Bitmap>(32);

    public static Bitmap get(String imageId) {
        if (imageId == null || imageId.equals("")) return null;
        Bitmap bitmap = photos.get(imageId);
        if (bitmap == null) {
            bitmap = CallLogDatabase.getImageBitmap(imageId);
            if (bitmap != null) photos.put(imageId, bitmap);
        }
        return bitmap;
    }

    public static void remove(String imageId) {
        if (imageId == null || imageId.equals("")) return;
        photos.remove(imageId);
    }
}
