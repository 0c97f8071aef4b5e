package com.telvalin.mosipc5auto.chat.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ca.dao.CSChatContact;
import com.ca.wrapper.CSChat;
import com.telvalin.mosipc5auto.R;

/**
 * Shows the contact card of a contact message: its name and numbers, read from the SDK by the
 * chatId extra.
 */
public class ContactViewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_view);
        TextView nameView = findViewById(R.id.contact_view_name);
        ListView numbersView = findViewById(R.id.contact_view_numbers);

        CSChatContact contact = new CSChat().getContactFromChatID(getIntent().getStringExtra("chatId"));
        nameView.setText(contact.getName());
        numbersView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, contact.getNumbers()));
    }
}
