/*
 * Application subclass that sets up process-wide state once and then follows activity lifecycle
 * events. onCreate loads the native library, re-registers the connectivity receiver, and starts a
 * one-off cleanup that runs seven seconds later. It then installs lifecycle callbacks. Starts and
 * stops keep a count of visible activities; the first start after the app was in the background
 * runs a contact sync. Resume connects the connection manager, and pause disconnects it only when
 * there are no calls and no rows with status 0. The counters and flags are static, so every
 * instance and the callbacks share them.
 */
package com.ca.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import connection.ConnectionManager;

import app.transfer.AppLogger;

import com.ca.Utils.CSEvents;
import com.ca.wrapper.CSClient;
import com.calbelia.receivers.NWMonitor;
import com.calbelia.services.CACommonService;

import database.CallLogDatabase;

import contacts.ContactsSync;

import java.util.Timer;
import java.util.TimerTask;

import config.AppConfig;

public class App extends MultiDexApplication
{
    /**
     * Connected in onActivityResumed and disconnected in onActivityPaused, so a switch between
     * activities disconnects and then reconnects it.
     */
    public ConnectionManager connectionManager = new ConnectionManager();
    /**
     * Delivers connectivity-change broadcasts to networkMonitor once it is registered in onCreate.
     */
    public IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

    /**
     * Number of started activities minus stopped ones; zero means no activity is visible.
     */
    public static int activityCount=0;
    /**
     * Starts true, so the very first activity start counts as a return from the background and
     * triggers a contact sync.
     */
    public static boolean wasInBackground = true;
    /**
     * Set true only when READ_CONTACTS is granted at a foreground transition.
     */
    public static boolean contactSyncEnabled = false;

    public NWMonitor networkMonitor = new NWMonitor();

    public static int getActivityCount(){
        return activityCount;
    }

    // Returns the count before it was changed
    public static int incrementActivityCount(){
        return activityCount++;
    }

    public static int decrementActivityCount(){
        return activityCount--;
    }

    public static boolean isWasInBackground() {
        return wasInBackground;
    }

    /**
     * Returns the value just stored, not the previous one.
     */
    public static boolean setWasInBackground(boolean wasInBackground) {
        App.wasInBackground = wasInBackground;
        return App.wasInBackground;
    }

    public static boolean setContactSyncEnabled(boolean contactSyncEnabled) {
        App.contactSyncEnabled = contactSyncEnabled;
        return App.contactSyncEnabled;
    }

    /**
     * Reads the same counter as getActivityCount.
     */
    public static int getActivityStackCount(){
        return activityCount;
    }

    @Override
    public void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext so the base context already exists when secondary
        // dex files are installed.
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // A single ContactsSync is captured by the callbacks below, so the observer unregistered
        // on each foreground transition is the same one registered before.
        final ContactsSync contactsSync= new ContactsSync(getApplicationContext());
        try{
            // Set before anything else so service code that reads the static context can use it
            // during startup.
            CACommonService.appContext = getApplicationContext();
            AppConfig.logger.info("APP: APP onCreate called");
            System.loadLibrary("jingle_peerconnection_so");
            AppConfig.logger.info("APP: loadLibrary done");
            // Unregisters first so registering again cannot stack a second registration; if the
            // receiver was never registered, the exception is ignored.
            try{
                unregisterReceiver(networkMonitor);
            }catch (Exception e){}
            registerReceiver(networkMonitor, connectivityFilter);
            AppConfig.logger.info("APP: NWMonitor registration done");

                /*One-time delete of day-old status messages shortly after start*/

            AppConfig.logger.info("lib version:"+com.ca.wrapper.CSClient.getVersion());
            // Work runs off the calling thread; the TimerTask itself runs on the Timer's own
            // thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    Timer myTimer = new Timer();
                    TimerTask doAsynchronousTask = new TimerTask() {
                        public void run() {
                            // The cutoff is 24 hours before now: 86400 * 1000 = 86,400,000 ms,
                            // which fits in an int before it is subtracted from the long time.
                            long oneDayTimeStamp = AppConfig.clock.currentTime() - (86400 * 1000);
                            AppConfig.logger.info("Status deleting... ");
                            // Removes status messages of chattype 2 whose time is older than the
                            // cutoff.
                            new AppLogger().deleteStatusMessages("chattype",2,"time",oneDayTimeStamp,true,true);
                            CallLogDatabase.deleteOlderThan(oneDayTimeStamp);
                            AppConfig.logger.info("Disappearing messages deleting... ");
                            CallLogDatabase.deleteDisappearingMessages();
                        }
                    };
                    // Runs once, 7000 ms after scheduling, and does not repeat.
                    myTimer.schedule(doAsynchronousTask, 7000);
                }
            });
            thread.start();
            AppConfig.logger.info("App timer... :");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Registered outside the try, so the callbacks are installed even if startup above threw
        // an Exception.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // After this, a count of 1 means this is the first visible activity.
                incrementActivityCount();
                AppConfig.logger.info("APP: activity count onActivityStarted:" + getActivityCount());

                if (getActivityCount() >= 1) {
                    AppConfig.logger.info("APP: app is in foreground");
                    // Only the first start after going to the background reaches the permission
                    // check and the sync.
                    if (isWasInBackground()) {
                        AppConfig.logger.info("APP: app brought foreground from background");
                        // Cleared before syncing, so later starts while in the foreground skip the
                        // sync even if it throws.
                        setWasInBackground(false);
                        try {
                            int permissionCheckContacts = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);
                            if (permissionCheckContacts == PackageManager.PERMISSION_GRANTED) {
                                setContactSyncEnabled(true);
                                AppConfig.logger.info("APP: contact sync check");
                                contactsSync.syncContacts();
                                try {
                                    // Removes any earlier registration so repeated foreground
                                    // transitions leave only one active observer.
                                    if(contactsSync.contactsObserver != null) {
                                        getApplicationContext().getContentResolver().unregisterContentObserver(contactsSync.contactsObserver);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // With notifyForDescendants true, a change under any URI beneath
                                // the contacts URI also reaches the observer.
                                getApplicationContext().getContentResolver() .registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsSync.contactsObserver);
                                AppConfig.logger.info("APP: ContactsListener initiated");
                            } else {
                                AppConfig.logger.info("APP: ContactsListener permission denied");
                                AppConfig.logger.info("Permission missing: READ_CONTACTS");
                                setContactSyncEnabled(false);
                                // Without the permission, a local broadcast names the missing
                                // permission in the "neededpermission" extra and no sync or
                                // observer is set up.
                                Intent permissionIntent = new Intent(CSEvents.CSCLIENT_PERMISSION_NEEDED);
                                permissionIntent.putExtra("neededpermission", "READ_CONTACTS");
                                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(permissionIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                try {
                    AppConfig.inForeground = true;
                    // Resetting here means the session counter starts from zero on each resume.
                    AppConfig.sessionCounter = 0;
                    AppConfig.logger.info("APP: app is in foreground calls count:"+ AppConfig.callsCount);
                    CACommonService.appContext = getApplicationContext();
                    connectionManager.connect();
                    AppConfig.appForegroundStatus = true;
                    // Stores the foreground state as "1" in the settings table; pause stores "0"
                    // only when it disconnects.
                    CallLogDatabase.setSetting("setings_appforgroundstatus","1");
                    // Pending logs are flushed only when a sync or an upload is still outstanding.
                    if(AppConfig.pendingSync || AppConfig.pendingUpload){
                        AppLogger.flush();
                    }

                } catch (Exception e) {
                    AppLogger.logException(e);
                }


            }
            @Override
            public void onActivityPaused(final Activity activity) {
                try {
                    AppConfig.inForeground = false;
                    // Counts rows whose status is 0; the cursor is closed right after counting.
                    Cursor cursor = CallLogDatabase.queryStatus("status",0);
                    AppConfig.backgroundChatsCount = cursor.getCount();
                    cursor.close();
                    String backGroundMessage = "APP: app is in background";
                    AppConfig.logger.info("APP: app is in background calls count:"+AppConfig.callsCount);
                    AppConfig.logger.info("APP: app is in background chats count:"+AppConfig.backgroundChatsCount);
                    CACommonService.appContext = getApplicationContext();
                    // The connection stays up while any call or status-0 row remains; for example,
                    // with callsCount 1 the app logs "but not disconnecting".
                    if(AppConfig.callsCount<= 0 && AppConfig.backgroundChatsCount<=0){
                        connectionManager.disconnect();
                        AppConfig.appForegroundStatus = false;
                        CallLogDatabase.setSetting("setings_appforgroundstatus","0");
                        backGroundMessage += " db status:"+ AppConfig.appForegroundStatus;
                    }else {
                        backGroundMessage += " but not disconnecting";
                    }
                    AppConfig.logger.info(backGroundMessage);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }


            }
            @Override
            public void onActivityStopped(Activity activity) {
                // When the last started activity stops, the count reaches 0. That marks the app as
                // backgrounded, so the next start syncs contacts again.
                decrementActivityCount();
                AppConfig.logger.info("APP: activity count onActivityStopped:" + getActivityCount());
                if (getActivityCount() <= 0) {
                    AppConfig.logger.info("APP: app is in background");
                    setWasInBackground(true);
                    // Reset whenever no activity remains started.
                    AppConfig.stopCounter =0;
                }
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
            @Override
            public void onActivityDestroyed(final Activity activity) {
            }
        });
    }

}
