/*
 * Shows app contacts and groups as RecyclerView rows, with a fast-scroll section letter for each
 * row and a tap that opens contact details or a group chat. onCreateViewHolder builds a
 * ContactViewHolder for every row, and onBindViewHolder fills it from allAppContactsList at that
 * position. filterList swaps in a new list and redraws all rows. activityMode is passed on to the
 * details screen, and when it is 1 the details screen is started for a result.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.ca.wrapper.CSDataProvider;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.ui.GroupChatAdvancedActivity;
import com.telvalin.mosipc5auto.ui.NewContactDetailsActivity;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.ImageDownloaderTask;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.util.ArrayList;

public class AppContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    public ArrayList<ContactDetails> allAppContactsList = new ArrayList<>();
    public int selectedPosition = -1;
    public Context mContext;
    public int activityMode;


    public AppContactsAdapter(Context mcontext, ArrayList<ContactDetails> allContactList, int activityMode) {
        this.mContext = mcontext;
        this.allAppContactsList = allContactList;
        this.activityMode =activityMode;
    }

    /**
     * The given list replaces the current one, so later calls to getItemCount, getSectionName and
     * onBindViewHolder all read from it.
     */
    public void filterList(ArrayList<ContactDetails> filteredNames) {
        allAppContactsList = filteredNames;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return allAppContactsList.size();
    }

    /**
     * Returns the first character of the contact name, so "Alice" gives "A". A null or empty name
     * gives "".
     */
    @NonNull
    @Override
    public String getSectionName(int position) {
        String str = allAppContactsList.get(position).getContactName();
        if (str != null && str.length() > 0) {
            return String.valueOf(str.charAt(0));
        } else {
            return "";
        }
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout parentLayout;
        public TextView nameText, numberText;
        public ImageView contactImage;

        public ContactViewHolder(View view, Context mContext) {
            super(view);
            parentLayout = view.findViewById(R.id.contacts_item_parent_layout);
            contactImage = view.findViewById(R.id.app_contact_iv);
            nameText = view.findViewById(R.id.app_contact_name_tv);
            numberText = view.findViewById(R.id.app_contact_number_tv);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This cast holds because onCreateViewHolder only ever creates ContactViewHolder.
        final ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        final ContactDetails contact = allAppContactsList.get(position);

        contactViewHolder.nameText.setText(contact.getContactName());
        contactViewHolder.numberText.setText(contact.getContactNumber());
        // No photo task of an earlier bind of this row may set its photo now.
        contactViewHolder.contactImage.setTag(null);

        if (contact.isGroup()) {

            // The group is looked up by its id and only the first matching row is read. The
            // getCount check keeps moveToNext and getString off an empty cursor, and the cursor is
            // closed after either branch.
            Cursor grpCursor = CSDataProvider.getGroupsCursorByFilter("group_id", contact.getContactId());
            if (grpCursor.getCount() > 0) {
                grpCursor.moveToNext();
                String profilePicId = grpCursor.getString(grpCursor.getColumnIndexOrThrow("group_profile_pic"));
                String grpId = grpCursor.getString(grpCursor.getColumnIndex("group_id"));
                // The row position goes to the task along with the picture id and group id.
                new ImageDownloaderTask(mContext, contactViewHolder.contactImage, position).execute("group", profilePicId, grpId);
            } else {
                // The avatar is chosen by position, so a recycled row shows an avatar instead of
                // keeping another contact's photo.
                contactViewHolder.contactImage.setImageResource(Utils.getGroupAvathar(position));
            }
            grpCursor.close();

        } else {
            contactViewHolder.contactImage.setImageResource(Utils.getContactAvathar(position));
        }

        // The listener is set again on each bind, so a recycled row opens the contact it was bound
        // to last.
        contactViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!contact.isGroup()) {
                    Intent intent = new Intent(mContext, NewContactDetailsActivity.class);
                    intent.putExtra(Constants.INTENT_CONTACT_DETAILS_NAME, contact.getContactName());
                    intent.putExtra(Constants.INTENT_CONTACT_DETAILS_NUMBER, contact.getContactNumber());
                    intent.putExtra(Constants.INTENT_CONTACT_SEPARATION, activityMode);

                    // Shared-element scene transitions need API 21 or higher. The names "profile"
                    // and "contact_name" pair the image and name views with the views of the same
                    // transition names in the opened screen.
                    if (Build.VERSION.SDK_INT >= 21) {

                        Pair<View, String> p1 = Pair.create((View) contactViewHolder.contactImage, "profile");
                        Pair<View, String> p2 = Pair.create((View) contactViewHolder.nameText, "contact_name");
                        // mContext must be an Activity here, or the cast throws when a contact is
                        // tapped.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, p1, p2);
                        // With activityMode 1, the hosting Activity's onActivityResult receives
                        // the result under request code 222.
                        if(activityMode==1){
                            ((Activity) mContext).startActivityForResult(intent, 222, options.toBundle());
                        }else{
                            mContext.startActivity(intent, options.toBundle());
                        }
                    } else {
                        if(activityMode==1){
                            ((Activity) mContext).startActivityForResult(intent,222);
                        }else {
                            mContext.startActivity(intent);
                        }
                    }

                } else {
                    Intent intent = new Intent(mContext, GroupChatAdvancedActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Sender", contact.getContactId());
                    intent.putExtra("IS_GROUP", true);
                    intent.putExtra("grpname", contact.getContactName());
                    mContext.startActivity(intent);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_app_contacts, parent, false);
        return new ContactViewHolder(v, parent.getContext());
    }

    /**
     * A new Animation is loaded from slide_up on every call and starts on the given view at once.
     */
    public void setFadeAnimation(View view) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
        view.startAnimation(animation);
    }

}
