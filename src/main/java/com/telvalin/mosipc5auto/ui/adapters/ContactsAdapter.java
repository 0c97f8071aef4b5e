/*
 * Holds a list of ContactDetails and binds each entry to a row with its name, number and photo. It
 * gives the fast scroller a one-letter section per row. A tap opens ContactDetailsActivity with
 * the contact's id, name, number and activityMode; mode 1 starts it for a result.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.ui.ContactDetailsActivity;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.ImageDownloaderTask;

import java.util.ArrayList;

/**
 * Adapter over the device contacts. A row opens the contact's details; in mode 1 (the add-call
 * picker) the details screen returns the chosen number under request code 222.
 */
public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Replaced in the constructor by the caller's list, which is kept as passed rather than
     * copied.
     */
    public ArrayList<ContactDetails> allContactsList = new ArrayList<>();
    public Context mContext;
    /**
     * Passed to the details screen as INTENT_CONTACT_SEPARATION; value 1 also switches the tap to
     * a launch for a result.
     */
    public int activityMode;

    public ContactsAdapter(Context mContext, ArrayList<ContactDetails> allContactsList, int activityMode) {
        this.mContext = mContext;
        this.allContactsList = allContactsList;
        this.activityMode = activityMode;
    }

    /**
     * Adopts the given list as the backing list and redraws every row.
     */
    public void filterList(ArrayList<ContactDetails> filteredNames) {
        // The list is used directly, not copied, so it must not be null: getItemCount calls size
        // on it.
        allContactsList = filteredNames;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return allContactsList.size();
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // The fast scroller's bubble is the first character of the name, e.g. "Maria" gives "M"; a
        // null or empty name gives an empty label.
        String str = allContactsList.get(position).getContactName();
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

        public ContactViewHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.contacts_item_parent_layout);
            contactImage = view.findViewById(R.id.app_contact_iv);
            nameText = view.findViewById(R.id.app_contact_name_tv);
            numberText = view.findViewById(R.id.app_contact_number_tv);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_app_contacts, parent, false);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ContactViewHolder.
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        // Final so the click listener captures this row's own contact.
        final ContactDetails contact = allContactsList.get(position);

        contactViewHolder.nameText.setText(contact.getContactName());
        contactViewHolder.numberText.setText(contact.getContactNumber());
        // The device photo by contact id, or the avatar for this position when it has none.
        new ImageDownloaderTask(mContext, contactViewHolder.contactImage, position).execute("native", contact.getContactId());

        // The listener is set again on each bind, so a recycled row opens the contact it now
        // shows.
        contactViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactDetailsActivity.class);
                intent.putExtra(Constants.INTENT_CONTACT_DETAILS_ID, contact.getContactId());
                intent.putExtra(Constants.INTENT_CONTACT_DETAILS_NAME, contact.getContactName());
                intent.putExtra(Constants.INTENT_CONTACT_DETAILS_NUMBER, contact.getContactNumber());
                intent.putExtra(Constants.INTENT_CONTACT_SEPARATION, activityMode);
                // In mode 1 the context must be an Activity for this cast; the chosen number comes
                // back to its onActivityResult under request code 222.
                if (activityMode == 1) {
                    ((Activity) mContext).startActivityForResult(intent, 222);
                } else {
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
