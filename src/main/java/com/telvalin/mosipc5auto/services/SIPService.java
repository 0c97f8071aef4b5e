/*
 * Foreground service that keeps the SIP and chat SDK session running. onCreate posts the ongoing
 * notification and, from O on, listens for registration results so the push token can be sent.
 * Each start renews a 30 second poll that stops the service when neither the foreground flag nor
 * the audio call flag is set. It also registers a connectivity receiver and, when logged out or
 * after an account switch, initializes a CSClient off the main thread. The SDK replies by
 * broadcast: initialization triggers login, and the login response registers event receivers and
 * uploads contacts.
 */
package com.telvalin.mosipc5auto.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.Utils.CSEvents;
import com.ca.dao.CSAppDetails;
import com.ca.dao.CSContact;
import com.ca.dao.CSExplicitEventReceivers;
import com.ca.wrapper.CSClient;
import com.ca.wrapper.CSDataProvider;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.broadcasts.NetworkChangeReceiver;
import com.telvalin.mosipc5auto.model.ContactDetails;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.ContactMethodHelper;
import com.telvalin.mosipc5auto.utils.NotificationHelper;
import com.telvalin.mosipc5auto.utils.PreferenceProvider;
import com.telvalin.mosipc5auto.video.utils.Utils;

import java.util.ArrayList;

public class SIPService extends Service {

    public static String TAG = SIPService.class.getSimpleName();
    /**
     * At 30000 ms, the foreground and call check runs every 30 seconds.
     */
    public final int pollIntervalMs = 30000;
    public PreferenceProvider preferences;
    public final IBinder binder = new LocalBinder();
    public CSClient csClient;
    /**
     * Created with the service on the main thread, so pollRunnable and its stopSelf call run on
     * the main looper.
     */
    public Handler handler = new Handler();
    // Keeps the service alive while the app is in the foreground or a call is running
    public Runnable pollRunnable =
            new Runnable() {
                public void run() {
                    if (Constants.IS_APP_ON_FOREGROUND || Constants.isAudioCallRunning) {
                        // The runnable reschedules itself, so a single post keeps the check going
                        // until stopSelf, or until onDestroy removes it.
                        handler.postDelayed(pollRunnable, pollIntervalMs);
                    } else {
                        stopSelf();
                    }
                }
            };
    public NotificationHelper notificationHelper;
    public NotificationManager notificationManager;
    public NetworkChangeReceiver networkReceiver;
    public SdkEventReceiver sdkEventReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Below O no channel or foreground notification is made and initReceiver is never
        // registered; onDestroy mirrors this with the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String chanelName = "";
            chanelName = getString(R.string.app_name);

            //notification channel is needed in later android versions
            NotificationChannel channel = new NotificationChannel(NotificationHelper.CHANNEL_ID, chanelName, NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(getApplicationContext()).setContentText("registering...").setSmallIcon(R.drawable.ic_status_bar).setChannelId(NotificationHelper.CHANNEL_ID).setPriority(Notification.PRIORITY_MIN).build();
            // The same id 8 is cancelled in onDestroy, which removes this notification when the
            // service ends.
            startForeground(8, notification);
            LocalBroadcastManager.getInstance(SIPService.this).registerReceiver(initReceiver, new IntentFilter(Constants.REGISTRATION_STATUS_CALLBACK_ACTION));
        }
    }

    public native void stringFromJNI(Context context);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed first so that no pending poll runs, or calls stopSelf, after the service is
        // gone.
        handler.removeCallbacks(pollRunnable);
        notificationManager.cancel(8);
        try {
            int mSipAccountId = new PreferenceProvider(getApplicationContext()).getIntegerValue("account_id");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // Each unregister uses the same condition as its registration, because
            // Context.unregisterReceiver throws for a receiver that was never registered; the
            // shared try means one failure skips the rest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (networkReceiver != null)
                    getApplicationContext().unregisterReceiver(networkReceiver);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocalBroadcastManager.getInstance(SIPService.this).unregisterReceiver(initReceiver);
            }
            if (sdkEventReceiver != null)
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(sdkEventReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            NotificationHelper notificationHelper = NotificationHelper.getInstance(getApplicationContext());
            if (notificationHelper != null) {
                notificationHelper.cancelAll();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationHelper = NotificationHelper.getInstance(SIPService.this);
        try {
            // The native call runs first inside the try, so if it throws, the Throwable catch
            // skips all remaining setup, the poll included.
            stringFromJNI(getApplicationContext());
            // A poll still pending from an earlier start is dropped first, so repeated starts
            // keep a single self-rescheduling chain.
            handler.removeCallbacks(pollRunnable);
            handler.postDelayed(pollRunnable, pollIntervalMs);
            // From N on, CONNECTIVITY_ACTION reaches only receivers registered at runtime, hence
            // registration here, once for the service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && networkReceiver == null) {
                networkReceiver = new NetworkChangeReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                getApplicationContext().registerReceiver(networkReceiver, intentFilter);
            }
            // Reassigned on every start, before any SDK event that this start triggers can arrive
            // and read it.
            preferences = new PreferenceProvider(getApplicationContext());
            // SDK setup runs only when logged out or after an account switch. Otherwise this start
            // only renews the poll.
            if (!CSDataProvider.getLoginstatus() || Constants.IS_ACCOUNT_SWITCHED) {

                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(CSEvents.CSCLIENT_NETWORKERROR);
                intentFilter.addAction(CSEvents.CSCLIENT_INITILIZATION_RESPONSE);
                intentFilter.addAction(CSEvents.CSCLIENT_LOGIN_RESPONSE);

                // The receiver is registered before initialize runs so the initialization response
                // is not missed. It relies on preferences and csClient assigned here. It is
                // registered once for the service, so each response is handled once however often
                // the service is started; onDestroy unregisters it.
                if (sdkEventReceiver == null) {
                    sdkEventReceiver = new SdkEventReceiver();
                    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(sdkEventReceiver, intentFilter);
                }

                // Read here and captured as finals so the worker thread below can use them.
                final String appName = preferences.getStringValue("chat_app_name");
                final String appID = preferences.getStringValue("chat_app_id");
                // A fresh client replaces the field each time setup runs; SdkEventReceiver and the
                // contact upload use whatever instance the field holds when they run.
                csClient = new CSClient();

                new Thread() {
                    public void run() {
                        // On an account switch the client is reset and sdkReRegistered is
                        // broadcast before initializing; clearing the flag means later starts skip
                        // setup while logged in.
                        if (Constants.IS_ACCOUNT_SWITCHED) {
                            csClient.reset();
                            Intent finishIntent = new Intent("sdkReRegistered");
                            sendBroadcast(finishIntent);
                            Constants.IS_ACCOUNT_SWITCHED = false;
                        }
                        CSAppDetails csAppDetails = new CSAppDetails(appName, appID);
                        csClient.initialize("", 8050, csAppDetails);
                    }
                }.start();

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return START_NOT_STICKY;
    }


    public class LocalBinder extends Binder {
        public SIPService getService() {
            // Return this instance so clients can call public methods
            return SIPService.this;
        }
    }


    /**
     * Registered only in onCreate from O on; besides reading settings, it acts only when the
     * stored registration status equals success.
     */
    public BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A registered account sends its push token; the settings are read here, as
            // onStartCommand may not have reached them.
            try {
                PreferenceProvider settings = new PreferenceProvider(context);
                if (SipConstants.PJSIP_REGISTRATION_STATUS == SipConstants.PJSIP_REGISTRATION_SUCCESS)
                    Utils.sendDeviceIdAndExtensionToServer(context, settings.getStringValue("sip_username"), settings.getStringValue("password"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Network error broadcasts pass its filter but match neither branch, so they are ignored.
     */
    public class SdkEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(CSEvents.CSCLIENT_INITILIZATION_RESPONSE)) {
                    // A broadcast without RESULT gives null here; the resulting exception is
                    // caught below and the response is dropped.
                    if (intent.getStringExtra("RESULT").equals("success")) {
                        String cidString = preferences.getStringValue("username");
                        String password = preferences.getStringValue("password");
                        String savedSipUserName = preferences.getStringValue("sip_username");
                        // The login id joins the second underscore-separated piece of sip_username
                        // with the domain of username: "ab_1001" and "user@host" give "1001@host".
                        // A username without "@" makes split[1] throw, which is caught below, so
                        // no login happens.
                        if (savedSipUserName.contains("_")){
                            String[] split = savedSipUserName.split("_");
                            savedSipUserName = split[1];
                        }
                        String[] split = cidString.split("@");
                        String cid = savedSipUserName+"@"+split[1];
                        csClient.login(cid, password);
                    } else if (intent.getIntExtra("RESULTCODE", 0) == 13) {
                    } else {
                    }

                } else if (intent.getAction().equals(CSEvents.CSCLIENT_LOGIN_RESPONSE)) {


                    // This local CSClient, not the field, performs the receiver registration and
                    // the lookups below.
                    CSClient csClient = new CSClient();

                    // OfflineUsers stores whether registration succeeded, so registration is
                    // retried on each login until it returns true once.
                    if (!preferences.getBooleanValue("OfflineUsers")) {
                        CSExplicitEventReceivers csExpRecs = new CSExplicitEventReceivers("",
                                "com.telvalin.mosipc5auto.video.receiver.InComingVideoCallReceiver",
                                "com.telvalin.mosipc5auto.chat.receiver.ChatReceiver", "", "");
                        boolean status = csClient.registerExplicitEventReceivers(csExpRecs);
                        preferences.setBooleanValue("OfflineUsers", status);
                    }

                    String receiversMsg = "getRegisteredExplicitEventReceivers "
                            + csClient.getRegisteredExplicitEventReceivers().getCSCallReceiverReceiver() + " and "
                            + csClient.getRegisteredExplicitEventReceivers().getCSChatReceiverReceiver();

                    // LocalBroadcastManager delivers on the main thread, so the contacts are read
                    // and converted on a worker thread, then handed to the field client in one
                    // addContacts call.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<CSContact> contactDetailsList = new ArrayList<>();
                            ArrayList<ContactDetails> contacts = ContactMethodHelper.getAppContacts();
                            for (int i=0; i < contacts.size(); i++) {
                                ContactDetails c = contacts.get(i);
                                contactDetailsList.add(new CSContact(c.getContactName(), c.getContactNumber(), c.getContactType(), c.getContactId(), false, "", 0));
                            }

                            SIPService.this.csClient.addContacts(contactDetailsList);
                        }
                    }).start();

                }
            } catch (Exception e) {
                // A single catch covers both branches, so any failure in parsing or login only
                // prints a trace and nothing is retried.
                e.printStackTrace();
            }

        }
    }


}
