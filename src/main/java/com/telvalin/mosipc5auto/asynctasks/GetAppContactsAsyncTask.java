package com.telvalin.mosipc5auto.asynctasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.Utils.CSEvents;
import com.ca.dao.CSContact;
import com.ca.wrapper.CSClient;
import com.ca.wrapper.CSDataProvider;
import com.telvalin.mosipc5auto.chat.utils.ChatMethodHelper;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Asks the server which device contacts use the app. The device contacts go to the SDK
 * (CSClient.addContacts); when its CSCLIENT_ADDCONTACT_RESPONSE reports success, the SDK's app
 * contacts replace the ones in DBHandler and the refresh time is stored. Either way
 * "LoadAppContacts" then tells the screens to reload.
 */
public class GetAppContactsAsyncTask extends AsyncTask<Void, Void, Void> {
    public Context context;
    public HashMap<String, ContactDetails> deviceContacts = new HashMap<>();

    public GetAppContactsAsyncTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onPreExecute() {
        LocalBroadcastManager.getInstance(context).registerReceiver(addContactReceiver,
                new IntentFilter(CSEvents.CSCLIENT_ADDCONTACT_RESPONSE));
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            ArrayList<ContactDetails> contacts = ContactMethodHelper.getAllContactsWithPhoneNumber(context);
            ArrayList<CSContact> contactArrayList = new ArrayList<>();
            for (ContactDetails contactDetails : contacts) {
                deviceContacts.put(contactDetails.getContactNumber(), contactDetails);
                contactArrayList.add(new CSContact(contactDetails.getContactName(), ChatMethodHelper.appendImlDomain(context, contactDetails.getContactNumber()), contactDetails.getContactType(), contactDetails.getContactNumber(), false, "", 0));
            }
            new CSClient().addContacts(contactArrayList);
        } catch (Exception e) {
            e.printStackTrace();
            LocalBroadcastManager.getInstance(context).unregisterReceiver(addContactReceiver);
        }
        return null;
    }

    /**
     * Stores the app contacts the SDK now lists, named and typed as in the device contacts.
     */
    public void storeAppContacts() {
        ArrayList<ContactDetails> appContacts = new ArrayList<>();
        Cursor cursor = CSDataProvider.getAppContactsCursor(true);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndexOrThrow("contact_number"));
                // The SDK keeps the number with the chat domain; the app stores the plain number.
                number = number.split("@")[0];
                ContactDetails contact = deviceContacts.get(number);
                if (contact == null) {
                    contact = new ContactDetails();
                    contact.setContactId(cursor.getString(cursor.getColumnIndexOrThrow("contact_id")));
                    contact.setContactName(cursor.getString(cursor.getColumnIndexOrThrow("contact_name")));
                    contact.setContactNumber(number);
                }
                appContacts.add(contact);
            }
            cursor.close();
        }
        DBHandler.getInstance(context).replaceAppContacts(appContacts);
        new PreferenceProvider(context).setLongValue("app_contacts_refreshed_time", Calendar.getInstance().getTimeInMillis());
    }

    public BroadcastReceiver addContactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            // A failed answer keeps the stored list; the reload still ends a running refresh.
            try {
                if ("success".equals(intent.getStringExtra("RESULT"))) {
                    storeAppContacts();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent loadIntent = new Intent("LoadAppContacts");
            loadIntent.setPackage(context.getPackageName());
            context.sendBroadcast(loadIntent);
        }
    };
}
