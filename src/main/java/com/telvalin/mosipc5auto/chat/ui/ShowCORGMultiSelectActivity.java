/*
 * Lets the user check any number of groups and app contacts and hands the checked ones back to the
 * caller. Three lists are filled in step, one entry per list row: the shown name, the recipient id
 * and its type. Done walks the checked row positions, builds one JSON text per checked row from
 * the id and type lists, and finishes with them; with nothing checked it only shows a toast and
 * stays open.
 */
package com.telvalin.mosipc5auto.chat.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ca.wrapper.CSDataProvider;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.chat.utils.ChatMethodHelper;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.model.ContactDetails;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Picks the recipients of a forward among the groups and the app contacts ("contacts or groups").
 * Done returns RESULT_OK with the chatid extra echoed and contactnumbers: one JSON text per
 * recipient, {"id": group id or the contact's chat id, "type": "Group" or "Contact"}.
 */
public class ShowCORGMultiSelectActivity extends AppCompatActivity {

    public ListView recipientsListView;
    /**
     * The lists are aligned with the row positions, so entries must always be added to all three
     * together and in the same order as the names.
     */
    public ArrayList<String> recipientIds = new ArrayList<>();
    public ArrayList<String> recipientTypes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_corg_multi_select);
        recipientsListView = findViewById(R.id.corg_list_view);
        Button doneButton = findViewById(R.id.corg_done_button);

        ArrayList<String> names = new ArrayList<>();
        // Groups are listed before contacts: with 2 groups and 3 contacts, rows 0 and 1 are groups
        // and rows 2 to 4 are contacts.
        Cursor cursor = CSDataProvider.getGroupsCursor();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndexOrThrow("group_name")));
            recipientIds.add(cursor.getString(cursor.getColumnIndexOrThrow("group_id")));
            recipientTypes.add("Group");
        }
        cursor.close();
        for (ContactDetails contact : DBHandler.getInstance(this).getAppContacts()) {
            names.add(contact.getContactName());
            // The number gets "@domain" appended so the id matches the user id the chat SDK
            // expects.
            recipientIds.add(ChatMethodHelper.appendImlDomain(this, contact.getContactNumber()));
            recipientTypes.add("Contact");
        }

        recipientsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        recipientsListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> contactNumbers = new ArrayList<>();
                // Rows that were never checked read as false here.
                SparseBooleanArray checked = recipientsListView.getCheckedItemPositions();
                // A JSON error ends the loop early, but recipients already collected are still
                // returned.
                try {
                    for (int position = 0; position < recipientIds.size(); position++) {
                        if (checked.get(position)) {
                            JSONObject recipient = new JSONObject();
                            recipient.put("id", recipientIds.get(position));
                            recipient.put("type", recipientTypes.get(position));
                            contactNumbers.add(recipient.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (contactNumbers.isEmpty()) {
                    Toast.makeText(ShowCORGMultiSelectActivity.this, getString(R.string.select_recipient), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent result = new Intent();
                // The chat id is handed back unchanged so the caller knows which message to
                // forward.
                result.putExtra("chatid", getIntent().getStringExtra("chatid"));
                result.putStringArrayListExtra("contactnumbers", contactNumbers);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
