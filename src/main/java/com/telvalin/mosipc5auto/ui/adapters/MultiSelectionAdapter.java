/*
 * Shows a list of ContactDetails in a RecyclerView, each row with a name, a number and a toggle
 * icon. Tapping a row flips that item's selected flag, swaps the icon between close and add, and
 * passes the number to the ContactSelectionInterface listener. The list passed in is kept by
 * reference, so the selection flags are written onto the caller's own objects.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.interfaces.ContactSelectionInterface;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.util.ArrayList;

public class MultiSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ContactSelectionInterface listener;
    /**
     * Replaced by the constructor's list; the order of this list defines the row positions.
     */
    public ArrayList<ContactDetails> contacts = new ArrayList<>();

    public MultiSelectionAdapter(Context context, ContactSelectionInterface selectionInterface, ArrayList<ContactDetails> contacts) {
        this.context = context;
        this.listener = selectionInterface;
        this.contacts = contacts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_app_contacts, parent, false);
        AppContactViewHolder viewHolder = new AppContactViewHolder(viewItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AppContactViewHolder) {
            final AppContactViewHolder viewHolder = (AppContactViewHolder) holder;
            final ContactDetails details = contacts.get(position);
            // The toggle icon is shown on every row.
            viewHolder.selectionIcon.setVisibility(View.VISIBLE);
            viewHolder.nameText.setText(details.getContactName());
            String displayNumber= "";
            // Keeps only the part before the first "@", so "5551234@domain" is shown as "5551234".
            if(details.getContactNumber().contains("@"))
            {
                String s = details.getContactNumber();

                String[] parts = s.split("@");
                displayNumber = parts[0];

            }else {
                displayNumber = details.getContactNumber();
            }
            viewHolder.numberText.setText(displayNumber);
            // No photo is loaded here; the placeholder avatar is chosen from the position alone.
            viewHolder.avatarView.setImageResource((Utils.getContactAvathar(position)));

            // The icon is set from the stored flag on every bind, so a recycled row shows the
            // state of its new item.
            if(details.isContactSelected()){
                viewHolder.selectionIcon.setImageResource(R.mipmap.ic_close);
            }else {
                viewHolder.selectionIcon.setImageResource(R.mipmap.ic_add);
            }
            viewHolder.parentLayout.setOnClickListener(view -> toggleSelection(position, details, viewHolder, view));
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    private void toggleSelection(int position, ContactDetails adapterObject, AppContactViewHolder viewHolder,
                                 View convertView) {
        // The item read by position and the item captured at bind time are normally the same
        // object; both are updated so they stay in step.
        ContactDetails object = contacts.get(position);
        if (object.isContactSelected()) {
            object.setContactSelected(false);
            adapterObject.setContactSelected(false);
            viewHolder.selectionIcon.setImageResource(R.mipmap.ic_add);
        } else {
            adapterObject.setContactSelected(true);
            viewHolder.selectionIcon.setImageResource(R.mipmap.ic_close);
            object.setContactSelected(true);
        }

        // The listener gets the same number on both select and deselect, so it must track whether
        // the number was added or removed.
        listener.addToSelectedNumber(adapterObject.getContactNumber());
    }

    /**
     * Caches the row's views once, when the row is created, so binding does not need to look them
     * up again.
     */
    public class AppContactViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout parentLayout;
        public TextView nameText;
        public TextView numberText;
        public ImageView avatarView;
        public ImageView selectionIcon;

        public AppContactViewHolder(@NonNull View itemView) {
            super(itemView);
            parentLayout = (ConstraintLayout) itemView.findViewById(R.id.contacts_item_parent_layout);
            avatarView = (ImageView) itemView.findViewById(R.id.app_contact_iv);
            nameText = (TextView) itemView.findViewById(R.id.app_contact_name_tv);
            numberText = (TextView) itemView.findViewById(R.id.app_contact_number_tv);
            selectionIcon = itemView.findViewById(R.id.selectedCheckBox);
        }
    }
}
