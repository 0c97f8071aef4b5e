package com.telvalin.mosipc5auto.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.telvalin.mosipc5auto.MosipC5AutoApp;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.model.ContactDetails;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Device contacts read through the ContentResolver, and the app contacts kept in DBHandler.
 * Every lookup returns an empty result when contacts cannot be read (no permission).
 */
public class ContactMethodHelper {

    /**
     * The number as it is dialled: spaces, dashes, brackets and dots are dropped, so
     * "+1 (555) 010-2030" becomes "+15550102030". Service codes keep their * and #.
     */
    public static String cleanNumber(String number) {
        if (number == null) {
            return "";
        }
        return number.replaceAll("[^0-9+*#]", "");
    }

    /**
     * The device contact id of the number, or null when no contact has it.
     */
    public static String contactIdByPhoneNumber(Context context, String number) {
        return lookUpNumber(context, number, ContactsContract.PhoneLookup._ID);
    }

    /**
     * Device contacts that have a phone number, one entry per contact (its first number in
     * dialable form), sorted by name.
     */
    public static ArrayList<ContactDetails> getAllContactsWithPhoneNumber(Context context) {
        return readPhoneNumbers(context, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC", true);
    }

    /**
     * The app contacts stored by GetAppContactsAsyncTask.
     */
    public static ArrayList<ContactDetails> getAppContacts() {
        return getDBHandler().getAppContacts();
    }

    /**
     * The contact photo of the number, or null when the number has no contact or no photo.
     */
    public static Bitmap getContactImage(Context context, String number) {
        try {
            String contactId = contactIdByPhoneNumber(context, number);
            if (contactId == null) {
                return null;
            }
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
            if (inputStream != null) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The device contact name of the number, or "" when no contact has it.
     */
    public static String getContactName(String number, Context context) {
        if (number == null || number.length() == 0) {
            return "";
        }
        String name = lookUpNumber(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
        return name != null ? name : "";
    }

    /**
     * Every number of one device contact, each with its phone type.
     */
    public static ArrayList<ContactDetails> getMultipleNumbers(Context context, String contactId) {
        return readPhoneNumbers(context, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null, false);
    }

    /**
     * True when the server reported the number as an app user (see GetAppContactsAsyncTask).
     */
    public static boolean isAppContact(String number) {
        return getDBHandler().isAppContact(number);
    }

    /**
     * The column of the device contact that has the number, or null when no contact has it.
     */
    private static String lookUpNumber(Context context, String number, String column) {
        String value = null;
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * The device phone numbers matching the selection in dialable form, each with its contact's
     * name and the phone type. Empty numbers are left out, and so are repeats: of the contact
     * when onePerContact, else of the number.
     */
    private static ArrayList<ContactDetails> readPhoneNumbers(Context context, String selection, String[] selectionArgs,
                                                              String sortOrder, boolean onePerContact) {
        ArrayList<ContactDetails> contacts = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.TYPE},
                    selection, selectionArgs, sortOrder);
            while (cursor != null && cursor.moveToNext()) {
                String contactId = cursor.getString(0);
                String number = cleanNumber(cursor.getString(2));
                if (number.length() == 0 || !seen.add(onePerContact ? contactId : number)) {
                    continue;
                }
                ContactDetails contact = new ContactDetails();
                contact.setContactId(contactId);
                String name = cursor.getString(1);
                contact.setContactName(name != null ? name : number);
                contact.setContactNumber(number);
                contact.setContactType(cursor.getInt(3));
                contacts.add(contact);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    private static DBHandler getDBHandler() {
        return DBHandler.getInstance(MosipC5AutoApp.appContext);
    }
}
