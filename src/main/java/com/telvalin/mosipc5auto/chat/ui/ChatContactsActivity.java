/*
 * Shows groups and then app contacts in one searchable list, and opens a chat with the entry the
 * user taps. onCreate fills contacts and wires the search bar. It also stores any ACTION_SEND
 * payload in sharedFileType and sharedFilePath. Each edit of the search text filters the full list
 * into a new list that is handed to ContactAdapter. Tapping a row starts the group or one-to-one
 * chat activity, adds the share extras when something was shared, and then closes this screen.
 */
package com.telvalin.mosipc5auto.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ca.wrapper.CSDataProvider;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.ui.GroupChatAdvancedActivity;
import com.telvalin.mosipc5auto.utils.ImageDownloaderTask;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.util.ArrayList;

public class ChatContactsActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context;
    public DBHandler dbHandler;
    public PreferenceProvider preferenceProvider;
    public ImageView backIcon, searchIcon;
    public LinearLayoutManager layoutManager;
    public RecyclerView contactsRecyclerView;
    public LinearLayout searchEditParentLayout;
    public RelativeLayout headerLayout, contactSearchBackLayout, searchClearLayout;
    public EditText contactSearchEditText;
    /**
     * The full unfiltered list, with groups first and app contacts after. Every search filters
     * from this list, so it must not be replaced by a filtered one.
     */
    public ArrayList<ContactDetails> contacts = new ArrayList<ContactDetails>();
    public ContactAdapter adapter;
    public LinearLayout noContactsFoundLayout;
    /**
     * An empty sharedFileType means nothing was shared into this screen. The row click handler
     * sends the share extras only when it is non-empty.
     */
    public String logTag = "ChatContactsActivity", sharedFileType = "", sharedFilePath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_contacts);

        context = this;
        preferenceProvider = new PreferenceProvider(ChatContactsActivity.this);

        backIcon = (ImageView) findViewById(R.id.chat_list_back_icon);
        searchIcon = findViewById(R.id.chat_list_search_icon);
        contactsRecyclerView = (RecyclerView) findViewById(R.id.chat_list_recycler_view);
        searchEditParentLayout = findViewById(R.id.search_edit_parent_layout);
        headerLayout = (RelativeLayout) findViewById(R.id.chat_list_header_layout);
        contactSearchBackLayout = (RelativeLayout) findViewById(R.id.contact_search_back_layout);
        searchClearLayout = (RelativeLayout) findViewById(R.id.search_clear_layout);
        contactSearchEditText = (EditText) findViewById(R.id.contact_search_edit_text);
        noContactsFoundLayout = (LinearLayout) findViewById(R.id.no_ccontacts_found_layout);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contactsRecyclerView.setHasFixedSize(true);
        contactsRecyclerView.setLayoutManager(layoutManager);

        dbHandler = DBHandler.getInstance(context);

        // Group rows reuse ContactDetails. The group description goes in the number field, so it
        // shows as the second line and is matched by number searches. The group id goes in
        // contactId.
        Cursor cursor = CSDataProvider.getGroupsCursor();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContactDetails details = new ContactDetails();
                    details.setContactName(cursor.getString(cursor.getColumnIndexOrThrow("group_name")));
                    details.setContactNumber(cursor.getString(cursor.getColumnIndexOrThrow("group_dec")));
                    details.setContactId(cursor.getString(cursor.getColumnIndexOrThrow("group_id")));
                    details.setGroup(true);
                    contacts.add(details);
                }
            }
            cursor.close();
        }

        // App contacts are added after all group rows, so groups always head the unfiltered list.
        contacts.addAll(dbHandler.getAppContacts());

        // The adapter starts with the same list object as contacts. After the first search it
        // holds a separate filtered list.
        adapter = new ContactAdapter(contacts);
        contactsRecyclerView.setAdapter(adapter);

        searchIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        searchClearLayout.setOnClickListener(this);
        contactSearchBackLayout.setOnClickListener(this);

        // The empty-state view is optional in the layout, so both branches check it for null.
        if (contacts.size() > 0) {
            if (noContactsFoundLayout != null)
                noContactsFoundLayout.setVisibility(View.GONE);
        } else {
            if (noContactsFoundLayout != null)
                noContactsFoundLayout.setVisibility(View.VISIBLE);
        }

        contactSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field has text.
                if (s.length() > 0) {
                    searchClearLayout.setVisibility(View.VISIBLE);
                } else {
                    searchClearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on the trimmed text after each edit. An empty query matches every entry,
                // because contains("") is true, which restores the full list.
                contactSearchFilter(s.toString().trim());
            }
        });

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A file share without a stream has nothing to send, so the screen only picks a contact.
        if (Intent.ACTION_SEND.equals(action) && type != null && ("text/plain".equals(type) || intent.getParcelableExtra(Intent.EXTRA_STREAM) != null)) {
            // For text shares, sharedFilePath holds the shared text itself, not a path.
            if ("text/plain".equals(type)) {
                sharedFileType = "text";
                sharedFilePath = intent.getStringExtra(Intent.EXTRA_TEXT);
            } else if (type.startsWith("image/")) {
                sharedFileType = "image";
                sharedFilePath = intent.getParcelableExtra(Intent.EXTRA_STREAM).toString();
            } else if (type.startsWith("audio/")) {
                sharedFileType = "audio";
                sharedFilePath = intent.getParcelableExtra(Intent.EXTRA_STREAM).toString();
            } else if (type.startsWith("video/")) {
                sharedFileType = "video";
                sharedFilePath = intent.getParcelableExtra(Intent.EXTRA_STREAM).toString();
            }
        }
    }

    /**
     * Matches the query case-insensitively as a substring of the name or the number. For example,
     * "ab" matches "Lab Team". The result is a new list, so contacts keeps every entry for later
     * searches.
     */
    public void contactSearchFilter(String query) {
        ArrayList<ContactDetails> arrayList = new ArrayList<>();
        for (ContactDetails object : contacts) {
            if (object.getContactName().toLowerCase().contains(query.toLowerCase()) || object.getContactNumber().toLowerCase().contains(query.toLowerCase())) {
                arrayList.add(object);
            }
        }

        if (adapter != null) {
            // Also updates the empty-state view, so "no contacts" appears when a query matches
            // nothing.
            adapter.filterList(arrayList);
        }

        if (arrayList.size() > 0) {
            if (noContactsFoundLayout != null)
                noContactsFoundLayout.setVisibility(View.GONE);
        } else {
            if (noContactsFoundLayout != null)
                noContactsFoundLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing the text first fires the watcher, which restores the full list and hides the clear
     * button before the bar is hidden. Any exception from the view or keyboard calls is printed
     * and ignored.
     */
    public final void hideSearchBar() {
        try {
            contactSearchEditText.setText("");
            searchEditParentLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(contactSearchEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_list_search_icon:
                // Swaps the header for the search bar and focuses the field so the keyboard can
                // open on it.
                headerLayout.setVisibility(View.GONE);
                searchEditParentLayout.setVisibility(View.VISIBLE);
                contactSearchEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(contactSearchEditText, 0);
                break;
            case R.id.chat_list_back_icon:
                finish();
                break;
            case R.id.contact_search_back_layout:
                hideSearchBar();
                break;
            case R.id.search_clear_layout:
                // Emptying the field lets the watcher restore the full list.
                contactSearchEditText.setText("");
                break;
        }
    }

    /**
     * Binds entries from whichever list it holds, which is the full contacts list or the latest
     * filtered one. Each row's click opens the matching chat screen.
     */
    public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<ContactDetails> contactList;

        public ContactAdapter(ArrayList<ContactDetails> contacts) {
            this.contactList = contacts;
        }

        /**
         * Swaps in the given list by reference and redraws every row, because per-item changes are
         * not computed.
         */
        public void filterList(ArrayList<ContactDetails> objects) {
            contactList = objects;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return contactList.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_app_contacts, parent, false);
            return new ContactViewHolder(v, parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
            final ContactDetails contact = this.contactList.get(position);
            contactViewHolder.nameTextView.setText(contact.getContactName());
            contactViewHolder.numberTextView.setText(contact.getContactNumber());
            // No photo task of an earlier bind of this row may set its photo now.
            contactViewHolder.avatarImageView.setTag(null);

            // A group found in CSDataProvider gets its avatar from an ImageDownloaderTask fed by
            // the first matching row. A group that is no longer found, and every contact, gets a
            // default avatar chosen by position, so the same entry can show a different default
            // after a search moves it.
            if (contact.isGroup()) {
                Cursor cursor = CSDataProvider.getGroupsCursorByFilter("group_id", contact.getContactId());
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String profilePic = cursor.getString(cursor.getColumnIndexOrThrow("group_profile_pic"));
                        String groupId = cursor.getString(cursor.getColumnIndex("group_id"));
                        new ImageDownloaderTask(context, contactViewHolder.avatarImageView, position)
                                .execute("group", profilePic, groupId);
                        break;
                    }
                } else {
                    contactViewHolder.avatarImageView.setImageResource(Utils.getGroupAvathar(position));
                }
                cursor.close();
            } else {
                contactViewHolder.avatarImageView.setImageResource(Utils.getContactAvathar(position));
            }

            contactViewHolder.itemParentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Refuses to open a chat when MethodHelper.checkAppNumber matches the user's
                    // own SIP username against the row's number. For a group, the value compared
                    // is its description.
                    String userEnteredMe = preferenceProvider.getStringValue("sip_username");
                    if (MethodHelper.checkAppNumber(userEnteredMe, contact.getContactNumber())) {
                        Toast.makeText(context, context.getString(R.string.chat_not_allowed_same_number_error), Toast.LENGTH_SHORT).show();
                    } else {

                        if (contact.isGroup()) {
                            // A group chat gets the group id as "Sender" and the name as
                            // "grpname". A one-to-one chat gets the number and name instead.
                            Intent intent = new Intent(context, GroupChatAdvancedActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("Sender", contact.getContactId());
                            intent.putExtra("IS_GROUP", true);
                            intent.putExtra("grpname", contact.getContactName());

                            if (!sharedFileType.equals("")) {
                                // The shared preference flag and the share extras are set
                                // together, and only when something was shared.
                                new PreferenceProvider(ChatContactsActivity.this).setBooleanValue("is_file_share_available", true);
                                intent.putExtra("isShareFileAvailable", true);
                                intent.putExtra("receivedFileType", sharedFileType);
                                intent.putExtra("receivedFilePath", sharedFilePath);
                            }


                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, ChatAdvancedActivity.class);
                            intent.putExtra("contactNumber", contact.getContactNumber());
                            intent.putExtra("contactName", contact.getContactName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            if (!sharedFileType.equals("")) {
                                new PreferenceProvider(ChatContactsActivity.this).setBooleanValue("is_file_share_available", true);
                                intent.putExtra("isShareFileAvailable", true);
                                intent.putExtra("receivedFileType", sharedFileType);
                                intent.putExtra("receivedFilePath", sharedFilePath);
                            }
                            context.startActivity(intent);
                        }

                        // Closes the picker after any chat is started. A refused own-number tap
                        // keeps it open.
                        finish();
                    }
                }
            });
        }

        /**
         * Holds the four views of one adapter_app_contacts row, found once when the holder is
         * created.
         */
        public class ContactViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout itemParentLayout;
            public ImageView avatarImageView;
            public TextView nameTextView, numberTextView;

            public ContactViewHolder(@NonNull View v, Context context) {
                super(v);
                itemParentLayout = (ConstraintLayout) v.findViewById(R.id.contacts_item_parent_layout);
                avatarImageView = (ImageView) v.findViewById(R.id.app_contact_iv);
                nameTextView = (TextView) v.findViewById(R.id.app_contact_name_tv);
                numberTextView = (TextView) v.findViewById(R.id.app_contact_number_tv);
            }
        }
    }
}
