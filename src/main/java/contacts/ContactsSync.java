/*
 * Reads every phone number in the device contacts provider, turns each row into a CSContact and
 * passes the whole list to CSClient.addContacts in a single call. The constructor builds a
 * ContentObserver that runs on the main looper, and its onChange simply reruns syncContacts. The
 * observer is only created here; whoever registers it with a content resolver decides when it
 * fires. Each sync runs on a new thread of its own, so changes that arrive close together can
 * start several syncs that overlap.
 */
package contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.ca.dao.CSContact;
import com.ca.wrapper.CSClient;

import java.util.ArrayList;

import config.AppConfig;

/**
 * Pushes the device's phone contacts to the SDK (CSClient.addContacts), which stores them and asks
 * the server which are app users. contactsObserver runs the same sync when the device contacts
 * change. Needs READ_CONTACTS, which App checks before using it.
 */
public class ContactsSync {

    public Context context;
    public ContentObserver contactsObserver;

    public ContactsSync(Context context) {
        this.context = context;
        // The handler puts onChange on the main thread, and syncContacts then moves the provider
        // query off it.
        contactsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                syncContacts();
            }
        };
    }

    /**
     * Reads the contacts on a worker thread. Numbers keep only digits, '+', '*' and '#'.
     */
    public void syncContacts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<CSContact> contacts = new ArrayList<CSContact>();
                    // The order of this projection fixes the indexes read below: 0 contact id, 1
                    // display name, 2 number, 3 type, 4 starred.
                    Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.STARRED}, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String number = cursor.getString(2);
                            if (number == null) continue;
                            // Example: "(12) 34-56" becomes "123456". A number left with no
                            // allowed characters is dropped by the next check.
                            number = number.replaceAll("[^0-9+*#]", "");
                            if (number.equals("")) continue;
                            String name = cursor.getString(1);
                            // A missing display name becomes "". Starred is true only when STARRED
                            // is exactly 1. The last two arguments are passed as "" and 0.
                            contacts.add(new CSContact(name == null ? "" : name, number, cursor.getInt(3),
                                    cursor.getString(0), cursor.getInt(4) == 1, "", 0));
                        }
                        cursor.close();
                    }
                    AppConfig.logger.info("ContactsSync: " + contacts.size() + " contacts");
                    new CSClient().addContacts(contacts);
                } catch (Exception e) {
                    // Any failure here, for instance the provider refusing the query, is only
                    // printed, and no list is sent for that run.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
