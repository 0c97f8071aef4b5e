package com.telvalin.mosipc5auto.utils;

import android.os.Environment;

/**
 * Action names, intent keys and the app-wide flags the screens, services and receivers share.
 */
public class Constants {

    // Broadcast actions
    public static final String ACTION_NOTIFICATION_CLICK_ACTIONS = "com.telvalin.mosipc5auto.NOTIFICATION_CLICK_ACTIONS";
    // Appended to the package name by senders and receivers.
    public static final String CALL_LOG_UPDATE_CALLBACK_ACTION = ".CALL_LOG_UPDATE";
    public static final String REGISTRATION_STATUS_CALLBACK_ACTION = "com.telvalin.mosipc5auto.REGISTRATION_STATUS";
    public static final String RELEASE_ALL_CALLS_ACTION = "com.telvalin.mosipc5auto.RELEASE_ALL_CALLS";

    // Folder the call recordings are written to; MosipC5AutoApp moves it into the app's external
    // files, which need no storage permission
    public static String CALL_RECORDING_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MosipC5Auto/Recordings";

    // Intent keys of the contact and call log details screens
    public static final String INTENT_CONTACT_DETAILS_ID = "contact_details_id";
    public static final String INTENT_CONTACT_DETAILS_NAME = "contact_details_name";
    public static final String INTENT_CONTACT_DETAILS_NUMBER = "contact_details_number";
    public static final String INTENT_CONTACT_SEPARATION = "contact_separation";

    // Media types of calls and call logs
    public static final int MEDIA_TYPE_AUDIO = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public static String CONTACTS_SEARCH_TEXT = "";
    public static String phoneNumber = "";
    // Seconds shown by the video call timer
    public static int videoCallTimeValue = 0;

    public static boolean IS_ACCOUNT_SWITCHED = false;
    public static boolean IS_APP_ON_FOREGROUND = false;
    public static boolean IS_DIALOG_OPEN = false;
    public static boolean IS_GSM_CALL_RUNNING = false;
    public static boolean IS_MAKECALL_CALLED = false;
    public static boolean IS_RECYCLER_VIEW_SCROLLED_DOWN = false;
    public static boolean IS_SIP_CONFIRMED = true;
    public static boolean isAudioCallRunning = false;
    public static boolean isVideoCallRunning = false;
}
