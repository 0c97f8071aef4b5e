package com.telvalin.mosipc5auto.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.app.App;
import com.telvalin.mosipc5auto.R;
import com.telvalin.mosipc5auto.db.RecordingsDB;
import com.telvalin.mosipc5auto.model.CallInfo;
import com.telvalin.mosipc5auto.services.RingtoneService;
import com.telvalin.mosipc5auto.sip.SipConstants;
import com.telvalin.mosipc5auto.sip.SipManager;
import com.telvalin.mosipc5auto.ui.NotificationDummyActivity;

import net.gotev.sipservice.SipService;

import java.io.File;
import java.util.HashMap;

/**
 * Keeps the SIP account registered while the app is in the foreground and turns the SIP service's
 * events into app state: the registration status, incoming calls (handed to
 * NotificationDummyActivity, directly or through a notification), call states in SipManager, and
 * the call log when a call ends; with auto record on, each connected call is recorded. While an
 * incoming call waits behind its notification, RingtoneService rings.
 */
public class SipHelper {

    public static SipHelper sipHelper;
    // Id of the incoming call notification
    public static final int INCOMING_CALL_NOTIFICATION_ID = 11;
    public Context context;
    public PreferenceProvider preferenceProvider;
    // The recordings of the connected calls while auto record is on, by call id
    public HashMap<Integer, CallRecorder> callRecorders = new HashMap<>();

    public static synchronized SipHelper getInstance(Context context) {
        if (sipHelper == null) {
            sipHelper = new SipHelper(context.getApplicationContext());
        }
        return sipHelper;
    }

    private SipHelper(Context context) {
        this.context = context;
        this.preferenceProvider = new PreferenceProvider(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(SipService.ACTION_REGISTRATION);
        filter.addAction(SipService.ACTION_INCOMING_CALL);
        filter.addAction(SipService.ACTION_CALL_STATE);
        LocalBroadcastManager.getInstance(context).registerReceiver(sipEventReceiver, filter);
    }

    /**
     * Registers the stored account (sip_username, password, sip_domain), starting the SIP service
     * if needed. Nothing happens before provisioning stored a SIP username.
     */
    public void login(Context context) {
        try {
            String sipUsername = preferenceProvider.getStringValue("sip_username");
            if (sipUsername == null || sipUsername.equals("")) {
                return;
            }
            Intent intent = new Intent(context, SipService.class);
            intent.setAction(SipService.ACTION_SET_ACCOUNT);
            intent.putExtra(SipService.PARAM_USERNAME, sipUsername);
            intent.putExtra(SipService.PARAM_PASSWORD, preferenceProvider.getStringValue("password"));
            intent.putExtra(SipService.PARAM_DOMAIN, preferenceProvider.getStringValue("sip_domain"));
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stopping the service unregisters the account.
     */
    public void logout(Context context) {
        try {
            context.stopService(new Intent(context, SipService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void holdCall(Context context, int callId, boolean hold) {
        SipService.setCallHold(callId, hold);
        CallInfo callInfo = SipManager.getCallInfoFromCallList(callId);
        if (callInfo != null) {
            callInfo.setCallOnHold(hold);
        }
    }

    /**
     * "sip:1002@host" and "1002@host" both give "1002".
     */
    public static String numberFromUri(String uri) {
        String number = uri.startsWith("sip:") ? uri.substring(4) : uri;
        return number.contains("@") ? number.split("@")[0] : number;
    }

    public BroadcastReceiver sipEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals(SipService.ACTION_REGISTRATION)) {
                    SipConstants.PJSIP_REGISTRATION_STATUS = intent.getIntExtra("registrationStateCode", 0);
                    // More listens with registerReceiver and SIPService through LocalBroadcastManager
                    Intent status = new Intent(Constants.REGISTRATION_STATUS_CALLBACK_ACTION);
                    status.setPackage(context.getPackageName());
                    context.sendBroadcast(status);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constants.REGISTRATION_STATUS_CALLBACK_ACTION));
                } else if (action.equals(SipService.ACTION_INCOMING_CALL)) {
                    onIncomingCall(intent.getIntExtra("callID", -1), numberFromUri(intent.getStringExtra("remoteUri")));
                } else if (action.equals(SipService.ACTION_CALL_STATE)) {
                    onCallState(intent.getIntExtra("callID", -1), intent.getIntExtra("callStateCode", 0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Do-not-disturb and a running SDK video call answer busy and log a missed call. Otherwise the
     * call is listed as incoming (type 3) and NotificationDummyActivity opens the call screen:
     * directly while an activity is open, else from a full-screen notification.
     */
    public void onIncomingCall(int callId, String number) {
        if (preferenceProvider.getBooleanValue("dnd_enable") || Constants.isVideoCallRunning) {
            SipService.declineIncomingCall(callId);
            MethodHelper.insertCallLogs(context, "00:00", System.currentTimeMillis(), number, 3, Constants.MEDIA_TYPE_AUDIO);
            NotificationHelper.getInstance(context).showNotificationForMissedCall(number);
            return;
        }
        CallInfo callInfo = new CallInfo();
        callInfo.setCallType(3);
        callInfo.setCallId(callId);
        callInfo.setCallContactNumber(number);
        callInfo.setCallState(SipService.CALL_STATE_INCOMING);
        callInfo.setCallStartTime(System.currentTimeMillis());
        SipManager.addCallInfo(callInfo);
        if (SipManager.getCurrentCallInfo() == null) {
            SipManager.setCurrentCallInfo(callInfo);
        }

        Intent relayIntent = new Intent(context, NotificationDummyActivity.class);
        relayIntent.putExtra("callID", callId);
        relayIntent.putExtra("ContactNum", number);
        relayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (App.getActivityStackCount() > 0) {
            context.startActivity(relayIntent);
        } else {
            // The helper makes the call notification channel; the ringtone plays until the call
            // is answered or ends
            NotificationHelper.getInstance(context);
            context.startService(new Intent(context, RingtoneService.class));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, callId, relayIntent, NotificationHelper.getPendingIntentFlag());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_incoming_call)
                    .setContentTitle(context.getString(R.string.incoming_call))
                    .setContentText(number)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setContentIntent(pendingIntent)
                    .setFullScreenIntent(pendingIntent, true)
                    .setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(INCOMING_CALL_NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * A confirmed call starts its timer. An ended call leaves the list and is logged: outgoing
     * (1) and answered (2) with their talk time, an unanswered incoming one as missed (3) with a
     * missed call notification. With auto record on, a connected call is recorded until it ends,
     * then its recording is listed in RecordingsDB and "recordHistoryUpdate" is sent.
     */
    public void onCallState(int callId, int state) {
        CallInfo callInfo = SipManager.getCallInfoFromCallList(callId);
        if (callInfo == null) {
            return;
        }
        if (state == SipService.CALL_STATE_CONFIRMED || state == SipService.CALL_STATE_DISCONNECTED) {
            context.stopService(new Intent(context, RingtoneService.class));
        }
        if (state == SipService.CALL_STATE_CONFIRMED) {
            callInfo.setCallState(state);
            callInfo.setCallStartTime(System.currentTimeMillis());
            if (preferenceProvider.getBooleanValue("auto_record_enable")) {
                callRecorders.put(callId, new CallRecorder(new File(Constants.CALL_RECORDING_FILE_PATH,
                        callInfo.getCallContactNumber() + "_" + callInfo.getCallStartTime() + ".wav")));
            }
        } else if (state == SipService.CALL_STATE_DISCONNECTED) {
            String duration = "00:00";
            if (callInfo.getCallState() == SipService.CALL_STATE_CONFIRMED) {
                duration = MethodHelper.convertSecondsToHMmSs((System.currentTimeMillis() - callInfo.getCallStartTime()) / 1000);
            }
            callInfo.setCallState(550);
            SipManager.removeCallInfo(callId);
            MethodHelper.insertCallLogs(context, duration, callInfo.getCallStartTime(), callInfo.getCallContactNumber(), callInfo.getCallType(), Constants.MEDIA_TYPE_AUDIO);
            if (callInfo.getCallType() == 3) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(INCOMING_CALL_NOTIFICATION_ID);
                NotificationHelper.getInstance(context).showNotificationForMissedCall(callInfo.getCallContactNumber());
            }
            // The SDK video call is listed too, under id 5
            boolean audioCallLeft = false;
            for (CallInfo info : SipManager.getCallListInfo()) {
                if (info.getCallId() != 5) {
                    audioCallLeft = true;
                }
            }
            Constants.isAudioCallRunning = audioCallLeft;
            CallRecorder recorder = callRecorders.remove(callId);
            if (recorder != null) {
                recorder.stopRecording();
                RecordingsDB recordingsDB = new RecordingsDB(context).open();
                recordingsDB.insertRecording(recorder.file.getAbsolutePath(), callInfo.getCallContactNumber(),
                        (System.currentTimeMillis() - callInfo.getCallStartTime()) / 1000, callInfo.getCallStartTime());
                recordingsDB.db.close();
                Intent update = new Intent("recordHistoryUpdate");
                update.setPackage(context.getPackageName());
                context.sendBroadcast(update);
            }
        } else {
            callInfo.setCallState(state);
        }
    }
}
