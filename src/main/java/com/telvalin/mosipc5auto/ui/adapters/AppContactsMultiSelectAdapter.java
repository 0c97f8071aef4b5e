package com.telvalin.mosipc5auto.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.ca.wrapper.CSDataProvider;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.ui.ShowAppContactsMultiSelectActivity;
import com.telvalin.mosipc5auto.utils.CircleImageView;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Cursor-backed contact list with check boxes. The checked state shown comes from
 * ShowAppContactsMultiSelectActivity.numbers, not from itemChecked.
 */
public class AppContactsMultiSelectAdapter extends CursorAdapter {

    public Context context;
    public ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();

    public ArrayList<String> hiddenNumbers = new ArrayList<>();

    public AppContactsMultiSelectAdapter(ArrayList<String> hiddenNumbers, Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;
        this.hiddenNumbers = hiddenNumbers;
        // itemChecked is sized to the row count of the cursor given here. Swapping in another
        // cursor later does not resize it.
        for (int i = 0; i < getCount(); i++) {
            itemChecked.add(i, false); // initializes all items value with false
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        try {
            TextView flName = view.findViewById(R.id.text1);
            CheckBox cbBox = view.findViewById(R.id.checkBox);
            CircleImageView flImage = view.findViewById(R.id.imageview);
            TextView flNumber = view.findViewById(R.id.text2);

            String contactId = cursor.getString(cursor.getColumnIndexOrThrow("contact_id"));
            final String contactName = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
            final String contactNumber = cursor.getString(cursor.getColumnIndexOrThrow("contact_number"));
            flName.setText(contactName);
            String imageURL = "";
            String statusMsg = "";
            // Profile data is matched by phone number, and only the first row is read. The photo
            // task starts only when such a row exists. Otherwise the avatar picked by position is
            // set here, so a recycled row does not keep the previous contact's photo. The tag
            // names the contact now shown, so a task started for an earlier one drops its photo.
            flImage.setTag(contactNumber);
            Cursor presenceCursor = CSDataProvider.getProfileCursorByFilter("allsmobilenumber", contactNumber);
            if(presenceCursor.getCount()>0){
                presenceCursor.moveToNext();
                imageURL = presenceCursor.getString(presenceCursor.getColumnIndexOrThrow("allsProfilePicId"));
                statusMsg = presenceCursor.getString(presenceCursor.getColumnIndexOrThrow("allsPresenceStatusMsg"));
                // Arguments are kind, picture id and contact id. The position picks the fallback
                // avatar.
                new ImageLoadTask(flImage, cursor.getPosition()).execute("app", imageURL, contactId);
            } else {
                flImage.setImageResource(Utils.getContactAvathar(cursor.getPosition()));
            }
            presenceCursor.close();

            // Numbers in hiddenNumbers get no check box, so they cannot be picked. A null list
            // counts as empty.
            if (hiddenNumbers != null && hiddenNumbers.size() > 0 && hiddenNumbers.contains(contactNumber)) {
                cbBox.setVisibility(View.GONE);
            } else {
                cbBox.setVisibility(View.VISIBLE);
            }

            flNumber.setText(statusMsg == null ?"":statusMsg);

            // The check state is recomputed from the shared number set on every bind, so a
            // recycled row never keeps another contact's tick.
            if (ShowAppContactsMultiSelectActivity.numbers.contains(contactNumber)) {
                cbBox.setChecked(true);
            } else {
                cbBox.setChecked(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Holds the row's view weakly, so the task does not keep a discarded view alive while it
     * works. The view's tag when the task starts names its contact.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        public final WeakReference<ImageView> imageViewReference;
        public boolean photoFound = false;
        public int position;
        public Object tag;

        public ImageLoadTask(ImageView imageView, int position) {
            this.imageViewReference = new WeakReference<>(imageView);
            this.position = position;
            this.tag = imageView.getTag();

        }

        @Override
        public Bitmap doInBackground(String... contactId) {
            Bitmap bitmap;
            try {
                if (contactId[0].equals("app")) {
                    bitmap = CSDataProvider.getImageBitmap(contactId[1]);
                } else {
                    bitmap = Utils.loadContactPhoto(Long.parseLong(contactId[1]));
                }

                if (contactId[0].equals("app") && bitmap == null) {
                    bitmap = Utils.loadContactPhoto(Long.parseLong(contactId[2]));
                }


                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), Utils.getContactAvathar(position));
                } else {
                    photoFound = true;
                }
            } catch (Exception e) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), Utils.getContactAvathar(position));
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result is dropped. A null bitmap leaves the view unchanged, and
            // so does a view rebound to another contact since the task started.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    if (bitmap != null && Objects.equals(tag, imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_contact_row_layout, viewGroup, false);
        return view;
    }
}
