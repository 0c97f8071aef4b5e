/*
 * Sets up the process-wide pieces of the app: the shared client, application context and
 * preference provider, the receivers for SDK client and chat events, and the connectivity
 * receiver. Sign-in is a chain of steps. sdkRegistration initialises the SDK on a worker thread,
 * ClientEventReceiver answers a successful initialisation by logging in with stored credentials,
 * and the login response then registers explicit receivers, pulls groups and pushes contacts.
 * ChatEventReceiver keeps the foreground chat-transfer notification in step with pending uploads
 * and downloads, using getNotificationData and constructMessage. The activity callbacks log SIP in
 * when an activity resumes and log it out once no activity is counted and no audio call runs.
 */
package com.telvalin.mosipc5auto;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.Utils.CSConstants;
import com.ca.Utils.CSEvents;
import com.ca.Utils.CSExplicitEvents;
import com.ca.app.App;
import com.ca.dao.CSAppDetails;
import com.ca.dao.CSContact;
import com.ca.dao.CSExplicitEventReceivers;
import com.ca.wrapper.CSCall;
import com.ca.wrapper.CSClient;
import com.ca.wrapper.CSDataProvider;
import com.ca.wrapper.CSGroups;
import com.telvalin.mosipc5auto.asynctasks.GetAppContactsAsyncTask;
import com.telvalin.mosipc5auto.broadcasts.NetworkChangeReceiver;
import com.telvalin.mosipc5auto.chat.utils.ChatMethodHelper;
import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.foregroundservices.ForeGroundChatService;
import com.telvalin.mosipc5auto.foregroundservices.ForeGroundServiceApis;
import com.telvalin.mosipc5auto.model.ChatFtNotifiationModel;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.services.RingtoneService;
import com.telvalin.mosipc5auto.ui.adapters.GroupChatAdvancedAdapter;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.utils.NotificationHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.utils.SipHelper;

import java.util.ArrayList;

import net.gotev.sipservice.SipService;

/**
 * Registers itself as its own activity lifecycle listener in onCreate, so the empty callbacks
 * below are required by the interface and only resume and stop do work.
 */
public class MosipC5AutoApp extends App implements Application.ActivityLifecycleCallbacks {
    /**
     * The static fields below stay null until onCreate runs, so static helpers such as
     * sdkRegistration must not be called before the Application is created.
     */
    public static PreferenceProvider preferenceProvider;
    public static Context appContext;
    public static CSClient csClient;
    public String logTag = "Mosip_Application_class";
    public NetworkChangeReceiver networkChangeReceiver;
    public ClientEventReceiver clientEventReceiver;
    /**
     * onDestroy resets this to false.
     */
    public static boolean isSipRegistered = false;
    public ChatEventReceiver chatEventReceiver;
    public NotificationManager notificationManager;
    /**
     * Guards registerChatEvents so that repeat calls do not register a second ChatEventReceiver,
     * which would handle every chat event twice.
     */
    public boolean chatEventsRegistered = false;
    public String registeredAccountId;

    public static PreferenceProvider getPreferenceProvider() {
        return preferenceProvider;
    }


    public static CSClient getCsClient() {
        return csClient;
    }

    /**
     * A static helper, not an Application lifecycle override. Each step sits in its own try block,
     * so a failure while resetting the SIP flag does not stop the notifications from being
     * cancelled.
     */
    public static void onDestroy() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                PreferenceProvider preferenceProvider = new PreferenceProvider(appContext);
            }
            isSipRegistered = false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            NotificationHelper helper = NotificationHelper.getInstance(appContext);

            if (helper != null) {
                helper.cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new thread, so callers get no result here. Completion is reported later
     * by the SDK broadcast that ClientEventReceiver handles.
     */
    public static void sdkRegistration() {

        new Thread() {
            @Override
            public void run() {

                // Both values come from preferences and go into the CSAppDetails passed to
                // initialize.
                String applicationName = getPreferenceProvider().getStringValue("chat_app_name");
                String applicationDomain = getPreferenceProvider().getStringValue("chat_app_id");

                // When the account has changed, the client is reset and stored contacts and call
                // logs are wiped before initialising again, so no data from the previous account
                // carries over.
                if (Constants.IS_ACCOUNT_SWITCHED) {
                    getCsClient().reset();
                    Intent intent = new Intent("sdkReRegistered");
                    appContext.sendBroadcast(intent);
                    Intent callLogReceiverIntent = new Intent(appContext.getPackageName() + Constants.CALL_LOG_UPDATE_CALLBACK_ACTION);
                    appContext.sendBroadcast(callLogReceiverIntent);
                    DBHandler dBHandler = DBHandler.getInstance(appContext);
                    dBHandler.deleteAllAppContacts();
                    dBHandler.deleteAllCallLogs();
                    // The flag is cleared here, so later calls skip the reset and wipe until some
                    // other code sets it again.
                    Constants.IS_ACCOUNT_SWITCHED = false;
                    // Sent only after the contact table has been emptied, so a listener that
                    // reloads contacts sees the cleared state.
                    appContext.sendBroadcast(new Intent("LoadAppContacts"));

                }

                CSAppDetails applicationData = new CSAppDetails(applicationName, applicationDomain);
                // Initialise the SDK; the result arrives as CSCLIENT_INITILIZATION_RESPONSE.
                getCsClient().initialize("", 8050, applicationData);
            }
        }.start();

    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The client, context and preferences are assigned first because the receivers and helpers
        // registered below read them through the static getters.
        csClient = new CSClient();
        appContext = getApplicationContext();
        preferenceProvider = new PreferenceProvider(getApplicationContext());
        registerActivityLifecycleCallbacks(this);
        // Built by appending a fixed subfolder to the app-specific external files directory.
        Constants.CALL_RECORDING_FILE_PATH = getExternalFilesDir(null) + "/MosipC5Auto/Recordings";


        try {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            // register sdk notification receivers
            IntentFilter ift = new IntentFilter();
            // Registered through LocalBroadcastManager, so only in-process broadcasts from the SDK
            // reach this receiver, never system-wide ones.
            ift.addAction(CSEvents.CSCLIENT_NETWORKERROR);
            ift.addAction(CSEvents.CSCLIENT_INITILIZATION_RESPONSE);
            ift.addAction(CSEvents.CSCLIENT_LOGIN_RESPONSE);
            clientEventReceiver = new ClientEventReceiver();
            LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(clientEventReceiver, ift);

            //For network changes
            networkChangeReceiver = new NetworkChangeReceiver();
            IntentFilter networkFilter = new IntentFilter();
            // This receiver is also registered again on resume and unregistered on stop (API 24
            // and up), so its registration follows the app's foreground state.
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getApplicationContext().registerReceiver(networkChangeReceiver, networkFilter);

            registerChatEvents();

            PreferenceProvider preferences = new PreferenceProvider(getApplicationContext());
            // A one-time migration. The flag is written before the chat update runs, so the update
            // is attempted at most once per install, even if it throws.
            if (!preferences.getBooleanValue("smoothupgradefornotifications")) {
                preferences.setBooleanValue("smoothupgradefornotifications", true);
                CSDataProvider.updateChatMessagebyFilter("chatfileautosendorrecv", 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onTrimMemory(int level) {
        // Only delegates to the superclass. No caches are released here.
        super.onTrimMemory(level);
    }

    //chat receiver
    public void registerChatEvents() {
        try {
            // The flag is set before registering, so if registration throws, later calls will not
            // try again.
            if (!chatEventsRegistered) {
                chatEventsRegistered = true;
                IntentFilter filter = new IntentFilter();
                // Network errors also reach ClientEventReceiver through its own filter. Here they
                // stop the chat foreground service.
                filter.addAction(CSEvents.CSCLIENT_NETWORKERROR);
                filter.addAction(CSExplicitEvents.CSChatReceiver);
                filter.addAction(CSEvents.CSCHAT_UPLOADFILEDONE);
                filter.addAction(CSEvents.CSCHAT_UPLOADFILEFAILED);
                filter.addAction(CSEvents.CSCHAT_DOWNLOADFILEDONE);
                filter.addAction(CSEvents.CSCHAT_DOWNLOADFILEFAILED);
                filter.addAction(CSEvents.CSCHAT_DOWNLOADPROGRESS);
                filter.addAction(CSEvents.CSCHAT_UPLOADPROGRESS);
                filter.addAction(CSEvents.CSCHAT_FT_TX_STATE_CHANGED);
                filter.addAction(CSEvents.CSCHAT_CHATDELETED);
                // Call-end events are handled by the chat receiver. They cancel video-call
                // notifications and stop the ringtone service.
                filter.addAction(CSEvents.CSCALL_CALLENDED);
                chatEventReceiver = new ChatEventReceiver();
                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(chatEventReceiver, filter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override

    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override

    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override

    public void onActivityResumed(@NonNull Activity activity) {
        // SIPService stays running while this is set
        Constants.IS_APP_ON_FOREGROUND = true;

        // SIP login runs only when SipService is not already running, so resuming further
        // activities while it runs does nothing here.
        if (!MethodHelper.isGivenServiceRunning(getApplicationContext(), SipService.class)) {

            SipHelper.getInstance(getApplicationContext()).login(appContext);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (networkChangeReceiver != null) {
                    IntentFilter ift = new IntentFilter();
                    ift.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    // Android throws if a receiver is unregistered when it is not registered, so
                    // this re-registration pairs with the guarded unregister in onActivityStopped.
                    getApplicationContext().registerReceiver(networkChangeReceiver, ift);
                }
            }
        }
    }

    @Override

    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override

    public void onActivityStopped(@NonNull Activity activity) {

        // The last activity stopping leaves the foreground
        Constants.IS_APP_ON_FOREGROUND = App.getActivityStackCount() > 0;


        // Logout needs three conditions: no audio call in progress, the SIP service running, and
        // App.getActivityStackCount() reporting zero. Moving between activities therefore keeps
        // the session.
        if (!Constants.isAudioCallRunning && MethodHelper.isGivenServiceRunning(getApplicationContext(), SipService.class)) {

            if (App.getActivityStackCount() == 0) {
                SipHelper.getInstance(getApplicationContext()).logout(appContext);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        if (networkChangeReceiver != null) {
                            // Wrapped in try because unregisterReceiver throws when the receiver
                            // is not currently registered.
                            getApplicationContext().unregisterReceiver(networkChangeReceiver);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override

    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override

    public void onActivityDestroyed(@NonNull Activity activity) {
    }


    /**
     * Builds one line of notification text from the current cursor row. Example: isSender 1,
     * ismultidevicemessage 0, message_type 5 and destination_name "Team" give "Sending Video to
     * Team". Types other than 4, 5, 7 and 8 give no type word, as in "Sending to Team". Any
     * exception, such as a missing column, returns an empty string because returnString is only
     * set at the end.
     */
    public String constructMessage(Cursor cursor) {
        String returnString = "";
        try {
            String destination = cursor.getString(cursor.getColumnIndexOrThrow("destination_name"));
            String action = "";
            String preposition = "";
            // Messages this device received, and messages that came from another device of the
            // same user, are both shown as downloads.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("isSender")) == 0 || cursor.getInt(cursor.getColumnIndexOrThrow("ismultidevicemessage")) == 1) {
                action = "Downloading ";
                preposition = "from ";
            } else {
                action = "Sending ";
                preposition = "to ";
            }
            String fileType = "";
            if (cursor.getInt(cursor.getColumnIndexOrThrow("message_type")) == 4) {

                fileType = "Image ";
            } else if (cursor.getInt(cursor.getColumnIndexOrThrow("message_type")) == 5) {
                fileType = "Video ";

            } else if (cursor.getInt(cursor.getColumnIndexOrThrow("message_type")) == 8) {
                fileType = "Audio ";

            } else if (cursor.getInt(cursor.getColumnIndexOrThrow("message_type")) == 7) {
                fileType = "Document ";

            }

            returnString = action + fileType + preposition + destination;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString;
    }


    /**
     * Collects one line per pending upload or download. The description ends up as the last row's
     * text, while the list holds every line in cursor order. Example: three pending rows give a
     * list of three entries and the third one as description. With no rows, isempty is set and no
     * message list is attached.
     */
    public ChatFtNotifiationModel getNotificationData() {

        ChatFtNotifiationModel chatFtObject = new ChatFtNotifiationModel();
        ArrayList<String> notificationStrings = new ArrayList<>();
        try {
            Cursor cursor = CSDataProvider.getChatCursorForPendingUPnDownloads();

            if (cursor.getCount() > 0) {
                // The first moveToNext moves from before the first row onto it. The loop below
                // then continues from the second row.
                cursor.moveToNext();
                String message = MosipC5AutoApp.this.constructMessage(cursor);
                chatFtObject.setIsempty(false);
                chatFtObject.setTitle("MosipC5Auto");
                chatFtObject.setDescription(message);
                notificationStrings.add(message);


                String nextMessage = "";
                while (cursor.moveToNext()) {
                    nextMessage = MosipC5AutoApp.this.constructMessage(cursor);
                    notificationStrings.add(nextMessage);
                    // Each later row overwrites the description, so only the newest line stays in
                    // it.
                    chatFtObject.setDescription(nextMessage);
                }
                chatFtObject.setMessageList(notificationStrings);

            }
            else {
                chatFtObject.setIsempty(true);
            }
            // Reached only when no exception occurs earlier in the try block.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatFtObject;
    }


    /**
     * Scans the running services and compares fully qualified class names. It returns false when
     * the class is not found or when the query throws.
     */
    public final boolean isServiceRunning(Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE removes the limit, so every service the system reports is checked.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // client library receiver
    public class ClientEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A successful initialisation immediately triggers login with the username and
                // password kept in preferences. Login success or failure arrives later as
                // CSCLIENT_LOGIN_RESPONSE.
                if (intent.getAction().equals(CSEvents.CSCLIENT_INITILIZATION_RESPONSE)) {


                    if (intent.getStringExtra("RESULT").equals("success")) {
                        //if initialization is successful, login with user

                        String username = getPreferenceProvider().getStringValue("imlusername");
                        String password = getPreferenceProvider().getStringValue("imlpassword");


                        MosipC5AutoApp.getCsClient().login(username, password);

                        // The preferred audio codec is set after the login request has been
                        // issued, on a freshly created CSCall object.
                        CSCall csCall = new CSCall();
                        // set Preferred Audio codec
                        csCall.setPreferredAudioCodec(CSConstants.PreferredAudioCodec.G729);


                    } else if (intent.getIntExtra("RESULTCODE", 0) == 13) {
                    } else {
                    }

                } else if (intent.getAction().equals(CSEvents.CSCLIENT_LOGIN_RESPONSE)) {

                    CSClient csClient = new CSClient();

                    // Explicit receivers are registered only until a registration succeeds. The
                    // result is stored under "OfflineUsers", so a failed attempt is tried again on
                    // the next login.
                    if (!getPreferenceProvider().getBooleanValue("OfflineUsers")) {
                        boolean success = csClient.registerExplicitEventReceivers(new CSExplicitEventReceivers(
                                "",
                                "com.telvalin.mosipc5auto.video.receiver.InComingVideoCallReceiver",
                                "com.telvalin.mosipc5auto.chat.receiver.ChatReceiver",
                                "com.telvalin.mosipc5auto.broadcasts.CSGroupNotificationReceiver",
                                "com.telvalin.mosipc5auto.video.receiver.CSCallMissed"));
                        getPreferenceProvider().setBooleanValue("OfflineUsers", success);

                    }
                    // The group list is pulled and group activity in chat is enabled on every
                    // login response.
                    CSGroups csGroups = new CSGroups();
                    csGroups.pullMyGroupsList();
                    csClient.enableGroupActivityinChat(true);
                    ArrayList<ContactDetails> contacts = DBHandler.getInstance(appContext).getAppContacts();

                    // An empty local contact table triggers a fresh fetch through
                    // GetAppContactsAsyncTask. Otherwise the stored contacts are sent to the
                    // client.
                    if (contacts.size() == 0) {
                        new GetAppContactsAsyncTask(appContext).execute();
                    } else {
                        //adding contacts on a separate thread to not block the UI thread
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<CSContact> contactArrayList = new ArrayList<>();
                                for (int i = 0; i < contacts.size(); i++) {
                                    ContactDetails contactDetails = contacts.get(i);

                                    // The contact number is passed twice, once with the domain
                                    // added by ChatMethodHelper.appendImlDomain and once as
                                    // stored. The name and type are copied from the stored record.
                                    contactArrayList.add(new CSContact(contactDetails.getContactName(), ChatMethodHelper.appendImlDomain(getApplicationContext(), contactDetails.getContactNumber()), contactDetails.getContactType(), contactDetails.getContactNumber(), false, "", 0));
                                }
                                // All contacts are sent in a single addContacts call once the list
                                // has been built.
                                getCsClient().addContacts(contactArrayList);
                            }
                        });
                        thread.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Receives chat, file-transfer and call events from the SDK through the local broadcast
     * manager and keeps the foreground chat service and its notification consistent with pending
     * transfers.
     */
    public class ChatEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Network errors and failed uploads or downloads stop the chat service without
                // re-reading the pending transfers.
                if (intent.getAction().equals(CSEvents.CSCLIENT_NETWORKERROR) || intent.getAction().equals(CSEvents.CSCHAT_UPLOADFILEFAILED) || intent.getAction().equals(CSEvents.CSCHAT_DOWNLOADFILEFAILED)) {

                    ForeGroundServiceApis foreGroundServiceApis = new ForeGroundServiceApis();
                    foreGroundServiceApis.stopChatService(getApplicationContext());


                } else if (intent.getAction().equals(CSEvents.CSCALL_CALLENDED)) {

                    // Clears video-call notifications and stops RingtoneService, so no ring
                    // continues after the call ends.
                    NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
                    notificationHelper.cancelVideoCalls();
                    Intent intentRingtone = new Intent(context, RingtoneService.class);
                    context.stopService(intentRingtone);

                } else {

                    if (intent.getAction().equals(CSExplicitEvents.CSChatReceiver)) {
                        // only file messages (image, video, document, audio) are of interest
                        if (intent.getIntExtra("chattype", 0) != 4 && intent.getIntExtra("chattype", 0) != 5 && intent.getIntExtra("chattype", 0) != 7 && intent.getIntExtra("chattype", 0) != 8) {
                            return;

                        }
                    }

                    // The pending transfers are read again from the data provider for every event
                    // that gets this far, so the notification reflects current state rather than
                    // the single event received.
                    ChatFtNotifiationModel chatFtNotifiationModel = getNotificationData();

                    // With no pending transfers left, the foreground service is stopped.
                    if (chatFtNotifiationModel.getisEmpty()) {
                        ForeGroundServiceApis foreGroundServiceApis = new ForeGroundServiceApis();
                        foreGroundServiceApis.stopChatService(getApplicationContext());

                    } else {

                        // The service is only started or updated while the client reports itself
                        // logged in. Otherwise the event is ignored.
                        if (CSClient.getLoginstatus()) {
                            if (intent.getAction().equals(CSEvents.CSCHAT_DOWNLOADPROGRESS)) {
                                String chatId = intent.getStringExtra("chatid");
                                // Records chat ids with an active download in the adapter's shared
                                // static list, adding each id only once.
                                if (!GroupChatAdvancedAdapter.filedownloadinitiatedchatids.contains(chatId)) {
                                    GroupChatAdvancedAdapter.filedownloadinitiatedchatids.add(chatId);
                                }
                            }

                            // Progress events leave the current notification unchanged. Other
                            // events rebuild it and post it under CHAT_NOTIFICATION_ID, replacing
                            // the notification the running service shows.
                            if (isServiceRunning(ForeGroundChatService.class)) {
                                if (intent.getAction().equals(CSEvents.CSCHAT_UPLOADPROGRESS) || intent.getAction().equals(CSEvents.CSCHAT_DOWNLOADPROGRESS)) {
                                    //do not need to update notification
                                } else {
                                    ForeGroundChatService foreGroundChatService = new ForeGroundChatService();
                                    Notification notification = foreGroundChatService.buildNotification(getApplicationContext(), chatFtNotifiationModel.getTitle(), chatFtNotifiationModel.getDescription(), chatFtNotifiationModel.getMessageList());
                                    if (notification != null && notificationManager!= null) {
                                        notificationManager.notify(ForeGroundChatService.CHAT_NOTIFICATION_ID, notification);
                                    }
                                }
                            } else {
                                // When the service is not running yet, it is started with the same
                                // title, description and message list.
                                ForeGroundServiceApis foreGroundServiceApis = new ForeGroundServiceApis();
                                foreGroundServiceApis.startChatService(getApplicationContext(), chatFtNotifiationModel.getTitle(), chatFtNotifiationModel.getDescription(), chatFtNotifiationModel.getMessageList());
                            }
                        }
                    }

                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
    /**
     * Declared native, so its body comes from a JNI library, which must be loaded before this
     * method is called.
     */
    public native void stringFromJNI(Context context);

}
