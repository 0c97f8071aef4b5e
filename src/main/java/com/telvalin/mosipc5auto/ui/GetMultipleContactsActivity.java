/*
 * Lets the user pick several app contacts from a list and returns their numbers to the calling
 * activity. onCreate copies each row of the CSDataProvider contacts cursor into a ContactDetails
 * object and hands the list to a MultiSelectionAdapter, passing this activity as its
 * ContactSelectionInterface. Numbers arriving through addToSelectedNumber are toggled in
 * selectedNumbers, and the toolbar subtitle shows the current count. The Done button sends that
 * list back with RESULT_OK and closes the screen.
 */
package com.telvalin.mosipc5auto.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ca.wrapper.CSDataProvider;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.interfaces.ContactSelectionInterface;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.ui.adapters.MultiSelectionAdapter;

import java.util.ArrayList;

public class GetMultipleContactsActivity extends AppCompatActivity implements ContactSelectionInterface {

    public RecyclerView recyclerView;
    public Button doneButton;
    public MultiSelectionAdapter selectionAdapter;
    public Toolbar toolbar;
    public DBHandler dbHandler;

    public ArrayList<ContactDetails> contactDetailsList = new ArrayList<>();
    /**
     * Numbers chosen so far, in the order they were first picked; a repeated number is removed
     * rather than added, so each appears at most once.
     */
    public ArrayList<String> selectedNumbers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_multiple_contacts);

        recyclerView = (RecyclerView) findViewById(R.id.contactRecyclerView);
        doneButton = (Button) findViewById(R.id.button_done);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        dbHandler = DBHandler.getInstance(getApplicationContext());


        toolbar.setTitle("MosipC5Auto");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setSubtitle("Select Contacts");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Load the app contacts into the list
        Cursor contactsCursor = CSDataProvider.getAppContactsCursor(false);

        // Reads contact_number, contact_id and contact_name from each row; getColumnIndexOrThrow
        // throws if the cursor lacks one of these columns.
        if(contactsCursor.getCount() > 0) {
            while (contactsCursor.moveToNext()) {
                ContactDetails contactDetails = new ContactDetails();

                contactDetails.setContactNumber(contactsCursor.getString(contactsCursor.getColumnIndexOrThrow("contact_number")));
                contactDetails.setContactId(contactsCursor.getString(contactsCursor.getColumnIndexOrThrow("contact_id")));
                contactDetails.setContactName(contactsCursor.getString(contactsCursor.getColumnIndexOrThrow("contact_name")));

                contactDetailsList.add(contactDetails);
            }
        }
        // Released once the rows are copied, since the adapter works only from contactDetailsList.
        contactsCursor.close();


        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        selectionAdapter = new MultiSelectionAdapter(getApplicationContext(), this, contactDetailsList);
        recyclerView.setAdapter(selectionAdapter);

        doneButton.setOnClickListener(view -> returnSelectedNumbers(view));

    }



    /**
     * The extra holds the whole list, which is empty if Done is pressed before anything is
     * selected; leaving through back or the up arrow never calls this, so no result is set.
     */
    private void returnSelectedNumbers(View view) {

        Intent contactNumbersIntent = new Intent();
        contactNumbersIntent.putExtra("contactnumbers", selectedNumbers);
        setResult(RESULT_OK, contactNumbersIntent);
        finish();
    }

    @Override
    public void addToSelectedNumber(String number) {
        // Acts as a toggle: the first call with "123" adds it, and a second call with "123"
        // removes it.
        if(!selectedNumbers.contains(number)) {
            selectedNumbers.add(number);
        } else {
            selectedNumbers.remove(number);
        }

        // With one number the subtitle reads "1 Contact selected", with three "3 Contacts
        // selected", and with none it returns to the "Select Contacts" prompt.
        if(selectedNumbers.size() > 0) {
            if(selectedNumbers.size() == 1) {
                toolbar.setSubtitle(selectedNumbers.size() + " Contact selected");
            } else {
                toolbar.setSubtitle(selectedNumbers.size() + " Contacts selected");
            }
        } else {
            toolbar.setSubtitle("Select Contacts");
        }
    }

}
