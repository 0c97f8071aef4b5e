/*
 * Shows delivery details for one group message. onCreate only reads the chat id, and onResume
 * reloads everything each time the screen returns, so newly recorded statuses appear.
 * loadMessageInfo reads the message from the chat table, then builds one row per entry of the
 * group message info table and names each member through getMemberName. Any exception inside it is
 * printed and leaves the views as they were.
 */
package com.telvalin.mosipc5auto.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ca.wrapper.CSDataProvider;
import com.telvalin.mosipc5auto.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Delivery details of one own group message, opened with its chat id in the chatid extra. It shows
 * the message and, for each member the SDK has recorded in the group message info table, whether
 * the message was delivered (status 4) or read (status 5) and when.
 */
public class GroupMessageInfoActivity extends AppCompatActivity {

    private String chatId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.message_info_tool_bar);
        toolbar.setTitle("Message info");
        setSupportActionBar(toolbar);

        chatId = getIntent().getStringExtra("chatid");
        // A missing extra becomes an empty id, so the filtered queries below still get a string.
        if (chatId == null) {
            chatId = "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMessageInfo();
    }

    private void loadMessageInfo() {
        try {
            TextView messageText = (TextView) findViewById(R.id.message_info_text);
            TextView timeText = (TextView) findViewById(R.id.message_info_time);
            TextView emptyText = (TextView) findViewById(R.id.message_info_empty);
            ListView infoList = (ListView) findViewById(R.id.message_info_list);

            // File messages (types 4, 5, 7 and 8) show their file name; the others their text.
            Cursor chatCursor = CSDataProvider.getChatCursorByFilter("chat_id", chatId);
            // Only the first matching chat row is used; with none, the message and time views keep
            // their layout text.
            if (chatCursor.moveToFirst()) {
                int messageType = chatCursor.getInt(chatCursor.getColumnIndexOrThrow("message_type"));
                String message = chatCursor.getString(chatCursor.getColumnIndexOrThrow("message"));
                if (messageType == 4 || messageType == 5 || messageType == 7 || messageType == 8) {
                    message = chatCursor.getString(chatCursor.getColumnIndexOrThrow("chatfilename"));
                }
                messageText.setText(message);
                timeText.setText("Sent " + formatTime(chatCursor.getLong(chatCursor.getColumnIndexOrThrow("time"))));
            }
            chatCursor.close();

            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
            Cursor infoCursor = CSDataProvider.getGroupChatMessageInfoCursorByFilter("chat_id", chatId);
            // moveToNext from the initial position before the first row visits every row once.
            while (infoCursor.moveToNext()) {
                String member = infoCursor.getString(infoCursor.getColumnIndexOrThrow("groupcontact"));
                int status = infoCursor.getInt(infoCursor.getColumnIndexOrThrow("status"));
                long time = infoCursor.getLong(infoCursor.getColumnIndexOrThrow("time"));
                HashMap<String, String> row = new HashMap<>();
                row.put("name", getMemberName(member));
                // Only status 5 reads as Read; any other value, 4 or not, is shown as Delivered
                // with its time.
                row.put("status", (status == 5 ? "Read " : "Delivered ") + formatTime(time));
                rows.add(row);
            }
            infoCursor.close();

            // Each map's name and status values fill text1 and text2 of the two-line row.
            infoList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                    new String[]{"name", "status"}, new int[]{android.R.id.text1, android.R.id.text2}));
            emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The stored contact name of the member, else the member's number without its domain.
     */
    private String getMemberName(String member) {
        String name = "";
        // With no stored contact, or a null or empty name, the fallback below applies.
        Cursor contactCursor = CSDataProvider.getContactCursorByNumber(member);
        if (contactCursor.moveToFirst()) {
            name = contactCursor.getString(contactCursor.getColumnIndexOrThrow("contact_name"));
        }
        contactCursor.close();
        if (name == null || name.equals("")) {
            // Keeps the part before the first @, so 1234@host gives 1234; a member without @ is
            // used whole.
            name = member.split("@")[0];
        }
        return name;
    }

    private String formatTime(long time) {
        // hh and a give a twelve-hour clock with an AM or PM marker, in the device's default
        // locale and time zone; a new formatter is built on each call.
        return new SimpleDateFormat("dd-MM-yyyy hh:mm a").format(time);
    }
}
