/*
 * Binds each row of a list adapter to one member row of a cursor of group members. getView moves
 * the shared cursor to the row and reads the member's address and role. It takes a display name
 * and picture id from the self profile when the address equals the login id, and otherwise from
 * contact and profile lookups. It then starts an AvatarLoadTask that loads the avatar off the main
 * thread. The cursor must stay open while the adapter is in use, because getCount and getView both
 * read it.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ca.wrapper.CSDataProvider;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.chat.utils.ChatConstants;
import com.telvalin.mosipc5auto.utils.CircleImageView;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.lang.ref.WeakReference;

public class ManageGroupAppContactsAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Context context;
    public Cursor cursor;

    /**
     * Holds the looked-up views of one row and is stored as the row's tag; getView builds a new
     * holder on each call.
     */
    public static class GroupContactViewHolder {
        public TextView nameText;
        public TextView numberText;
        public TextView adminText;
        public CircleImageView avatar;
    }

    /**
     * The third argument is not stored or used; only the context and the cursor are kept.
     */
    public ManageGroupAppContactsAdapter(Context context, Cursor cursor, int i) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cursor = cursor;
    }

    @Override
    public int getCount() {
        return this.cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // There is no row object to return, so this gives null for every position; row data is
        // read from the cursor instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order and change if the cursor's rows
        // change.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            convertView = inflater.inflate(R.layout.group_contacts_row, null);
            GroupContactViewHolder holder = new GroupContactViewHolder();
            holder.nameText = convertView.findViewById(R.id.text1);
            holder.numberText = convertView.findViewById(R.id.text2);
            holder.avatar = convertView.findViewById(R.id.imageview);
            holder.adminText = convertView.findViewById(R.id.isadmin);
            convertView.setTag(holder);
            // The admin label starts hidden and is shown below only for the exact role value
            // "Admin".
            holder.adminText.setVisibility(View.GONE);

            // The cursor is shared by all rows, so it must be moved here before any column is read
            // for this position.
            cursor.moveToPosition(position);

            String number = cursor.getString(cursor.getColumnIndexOrThrow("groupcontact"));
            String groupRole = cursor.getString(cursor.getColumnIndexOrThrow("grouprole"));

            String displayName = "", picId = "", contactId = "";

            // Shows only the part before the first "@", so "5551234@host" is shown as "5551234".
            if (number.contains("@")) {
                holder.numberText.setText(number.split("@")[0]);
            } else {
                holder.numberText.setText(number);
            }

            if (groupRole.equals("Admin")) {
                holder.adminText.setVisibility(View.VISIBLE);
            } else {
                holder.adminText.setVisibility(View.GONE);
            }

            // The full address, including any "@" part, is compared with the login id; only the
            // first self-profile row supplies the picture id.
            if (number.equals(CSDataProvider.getLoginID())) {
                displayName = "You";
                Cursor selfProfileCur = CSDataProvider.getSelfProfileCursor();
                if (selfProfileCur.getCount() > 0) {
                    selfProfileCur.moveToNext();
                    picId = selfProfileCur.getString(selfProfileCur.getColumnIndexOrThrow("sProfilePicId"));
                }

                selfProfileCur.close();
            } else {
                // The name and contact id come from the first matching contact; with no match both
                // stay empty strings.
                Cursor cur = CSDataProvider.getContactsCursorByFilter("contact_number", number);
                if (cur.getCount() > 0) {
                    cur.moveToNext();
                    displayName = cur.getString(cur.getColumnIndexOrThrow("contact_name"));
                    contactId = cur.getString(cur.getColumnIndexOrThrow("contact_id"));
                }

                cur.close();
                // For an unknown contact the number becomes the name, and the number line is made
                // invisible while still keeping its space.
                if (displayName.equals("")) {
                    holder.numberText.setVisibility(View.INVISIBLE);
                    displayName = number;
                }

                // The picture id comes from the first profile row with this number; with no match
                // picId stays empty and the task falls back to other sources.
                Cursor profileCur = CSDataProvider.getProfileCursorByFilter("allsmobilenumber", number);
                if (profileCur.getCount() > 0) {
                    profileCur.moveToNext();
                    picId = profileCur.getString(profileCur.getColumnIndexOrThrow("allsProfilePicId"));

                }

                profileCur.close();
            }

            holder.nameText.setText(displayName);
            ImageView iv = holder.avatar;
            // The row position is passed so that the placeholder image is chosen from the position
            // whenever no photo is found.
            AvatarLoadTask task = new AvatarLoadTask(iv, position);
            //nested asynctask for thumbnail image....
            task.execute("app", picId, contactId);

        } catch (Exception e) {
            // Any exception, such as a missing column or a null role, is only logged, and the row
            // is returned with whatever was bound before the failure.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Resolves an avatar bitmap on a background thread and applies it on the main thread; the weak
     * reference lets the row view be collected while the task is still running.
     */
    public class AvatarLoadTask extends AsyncTask<String, Void, Bitmap> {
        public final WeakReference<ImageView> imageRef;
        public int position;
        public boolean hasRemoteImage;

        public AvatarLoadTask(ImageView imageView, int pos) {
            hasRemoteImage = false;
            imageRef = new WeakReference<>(imageView);
            position = pos;
        }


        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                // params are mode, picture id and contact id; in "app" mode the stored image is
                // tried first and the device contact photo second; an empty contact id makes
                // parseLong throw, which leads to the placeholder in the catch block.
                if (params[0].equals("app")) {
                    bitmap = CSDataProvider.getImageBitmap(params[1]);
                    if (bitmap == null) {
                        bitmap = Utils.loadContactPhoto(Long.parseLong(params[2]));
                    }
                } else if (params[0].equals("native")) {
                    bitmap = Utils.loadContactPhoto(Long.parseLong(params[1]));
                }
                // With no photo from any source, the placeholder drawable for this position is
                // decoded; hasRemoteImage is set only when a real photo was found.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), Utils.getContactAvathar(position));
                } else {
                    hasRemoteImage = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                bitmap = BitmapFactory.decodeResource(context.getResources(), Utils.getContactAvathar(position));
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A cancelled task drops its result, so the placeholder resource is applied instead.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageRef != null) {
                ImageView imageView = imageRef.get();
                // If the view has already been collected, nothing is applied.
                if (imageView != null) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageResource(Utils.getContactAvathar(position));
                    }
                }
            }
        }
    }

}
