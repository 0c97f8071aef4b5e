/*
 * Hosts a ContactsFragment for choosing a number to add to a call and sends the chosen number back
 * to whoever started this activity. The fragment gets a contactsSeparation argument of 1 and is
 * added to the parent layout. A static field exposes the current instance to other code.
 */
package com.telvalin.mosipc5auto.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.ui.fragments.ContactsFragment;

public class AddCallContactsListActivity extends AppCompatActivity {

    /**
     * Set to this in every onCreate and never cleared here, so it refers to the most recently
     * created instance.
     */
    public static Activity addCallContactListActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_call_contacts_list);
        addCallContactListActivity = this;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        ContactsFragment contactsFragment = new ContactsFragment();

        Bundle args = new Bundle();
        args.putInt("contactsSeparation", 1);
        contactsFragment.setArguments(args);

        fragmentTransaction.add(R.id.contacts_list_parent_layout, contactsFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 222 is forwarded; the activity then finishes,
        // returning a PhoneNumber extra that is empty when no data intent came back.
        if(requestCode == 222 && resultCode == RESULT_OK){
            String phoneNumber="";
            if(data!=null){
                phoneNumber=data.getStringExtra("PhoneNumber");
            }
            Intent intent = new Intent();
            intent.putExtra("PhoneNumber",phoneNumber);
            setResult(RESULT_OK,intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
