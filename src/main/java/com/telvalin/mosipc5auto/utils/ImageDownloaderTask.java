/*
 * Loads a contact or group avatar on a background thread and posts it into an ImageView. The first
 * argument picks the source: an app image keyed by the second argument with a native contact photo
 * as fallback, a native contact photo by numeric id, or a group image. When nothing loads, or
 * loading throws, a built-in avatar chosen from avatarId is decoded instead. On the UI thread, the
 * result is set only if the task was not cancelled and the view's tag still names this task.
 */
package com.telvalin.mosipc5auto.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ca.wrapper.CSDataProvider;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.lang.ref.WeakReference;

public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Weak so that a pending task does not keep a recycled or destroyed view alive.
     */
    public final WeakReference<ImageView> imageViewRef;
    public boolean cancelRequested = false;
    public final Resources resources;
    public int avatarId;

    public ImageDownloaderTask(Context context, ImageView imageView, int avatarId) {
        resources = context.getResources();
        imageViewRef = new WeakReference<>(imageView);
        // The view names its latest task, so a task overtaken by a later bind of a reused row
        // leaves the view alone.
        imageView.setTag(this);
        this.avatarId = avatarId;
    }

    @Override
    public Bitmap doInBackground(String... params) {
        Bitmap contactPhoto = null;
        try {
            if (params[0].equals("app")) {
                contactPhoto = CSDataProvider.getImageBitmap(params[1]);
                if (contactPhoto == null) {
                    // For "app", params[2] must parse as a long; a NumberFormatException jumps to
                    // the catch block and its default avatar.
                    contactPhoto = Utils.loadContactPhoto(Long.parseLong(params[2]));
                }
            } else if (params[0].equals("native")) {
                contactPhoto = Utils.loadContactPhoto(Long.parseLong(params[1]));
            } else if (params[0].equals("group")) {
                contactPhoto = CSDataProvider.getImageBitmap(params[1]);
            }

            if (contactPhoto == null) {
                if (params[0].equals("group")) {
                    contactPhoto = BitmapFactory.decodeResource(
                            resources, Utils.getGroupAvathar(this.avatarId));
                } else {
                    contactPhoto = BitmapFactory.decodeResource(
                            resources, Utils.getContactAvathar(this.avatarId));
                }
            }
        } catch (Exception e) {
            // A missing array element or a bad number lands here; if the default decode also
            // throws, null is returned and the view keeps its image.
            try {
                if (contactPhoto == null) {
                    if (params[0].equals("group")) {
                        contactPhoto = BitmapFactory.decodeResource(
                                resources, Utils.getGroupAvathar(this.avatarId));
                    } else {
                        contactPhoto = BitmapFactory.decodeResource(
                                resources, Utils.getContactAvathar(this.avatarId));
                    }
                }
            } catch (Exception e1) {
            }
        }
        return contactPhoto;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        // Cancelling drops the result so it never reaches the view.
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewRef != null) {
            ImageView imageView = imageViewRef.get();
            // A null bitmap leaves the current image in place, and so does a view rebound since.
            if (imageView != null) {
                if (bitmap != null && imageView.getTag() == this)
                    imageView.setImageBitmap(bitmap);
            }
        }
    }
}
