/*
 * Offers the app contacts as a multi-select list and returns the picks to the caller. The static
 * numbers list is the one selection state: taps toggle entries and the adapter reads it to draw
 * each check box. Done copies the list into the result.
 */
package com.telvalin.mosipc5auto.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ca.wrapper.CSDataProvider;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.ui.adapters.AppContactsMultiSelectAdapter;

import java.util.ArrayList;

/**
 * Lists the SDK's app contacts with check boxes. The extra "hiddennumbers" names numbers that
 * cannot be picked; Done returns the picked numbers under "contactnumbers".
 */
public class ShowAppContactsMultiSelectActivity extends AppCompatActivity {
    // The checked numbers; AppContactsMultiSelectAdapter draws its check boxes from it.
    public static ArrayList<String> numbers = new ArrayList<>();

    public ListView listView;
    public Button doneButton;
    public AppContactsMultiSelectAdapter adapter;
    public ArrayList<String> hiddenNumbers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_app_contacts_multi_select);
        listView = findViewById(R.id.app_contacts_list_view);
        doneButton = findViewById(R.id.app_contacts_done_button);

        numbers.clear();
        // May be null when the caller passes no extra; the tap handler checks for that.
        hiddenNumbers = getIntent().getStringArrayListExtra("hiddennumbers");
        adapter = new AppContactsMultiSelectAdapter(hiddenNumbers, this, CSDataProvider.getAppContactsCursor(true), 0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) adapter.getItem(position);
                String number = cursor.getString(cursor.getColumnIndexOrThrow("contact_number"));
                // A tap on a hidden number changes nothing.
                if (hiddenNumbers != null && hiddenNumbers.contains(number)) {
                    return;
                }
                // Each tap toggles: a picked number is removed, otherwise added, so duplicates
                // never build up.
                if (numbers.contains(number)) {
                    numbers.remove(number);
                } else {
                    numbers.add(number);
                }
                // Redraws the rows so the check boxes follow the changed list.
                adapter.notifyDataSetChanged();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // A copy is returned, so clearing the static list later cannot change the result.
                intent.putStringArrayListExtra("contactnumbers", new ArrayList<>(numbers));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Drops the adapter's contacts cursor before the activity goes.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
