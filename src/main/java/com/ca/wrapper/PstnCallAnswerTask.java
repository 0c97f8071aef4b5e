/*
 * Answers an incoming PSTN call on a background thread. With RECORD_AUDIO granted, it polls
 * CallLogDatabase for the call's remote SDP and then, on the main thread, starts the call through
 * the owning CSCall's callManager. A "CallEnded" SDP, a timeout, an empty number or any exception
 * ends the call through CSCall.broadcastCallEnded. A busy telephony state or a missing permission
 * sends the same broadcasts CSCall uses for outgoing calls. Unlike the voice and video answer
 * tasks, it passes the global AppConfig.brandPin to startCall.
 */
package com.ca.wrapper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.transfer.AppLogger;

import com.ca.Utils.CSConstants;
import com.ca.Utils.CSEvents;
import com.ca.dao.CSLocation;
import com.calbelia.services.CACommonService;

import database.CallLogDatabase;

import config.AppConfig;

import org.json.JSONObject;

public class PstnCallAnswerTask implements Runnable
{

    /**
     * Key for reading the remote SDP, for the callRecordSettings entry and for the call-ended
     * broadcast.
     */
    private final String callId;

    private final String number;

    /**
     * Only RECORD and DONTRECORD add a callRecordSettings entry; other values, including null, add
     * none.
     */
    private final CSConstants.CALLRECORD callRecord;

    private final String contextMessage;

    /**
     * May be null. A null location, or null coordinates, only leaves the location sent to
     * startCall empty.
     */
    private final CSLocation location;

    /**
     * Supplies callManager, which is read only when the posted main-thread code runs.
     */
    private final CSCall call;

    /**
     * Only stores the arguments; all the work happens in run on whatever thread executes this
     * Runnable.
     */
    public PstnCallAnswerTask(CSCall call, String id, String number, CSConstants.CALLRECORD callrecord, String contextmessage, CSLocation location)
    {
        this.call = call;

        this.callId = id;

        this.number = number;

        this.callRecord = callrecord;

        this.contextMessage = contextmessage;

        this.location = location;

    }


    /**
     * Polls at most 50 times with one-second sleeps, so it gives up after about 50 seconds. For
     * example, if the SDP appears on the fourth read (loopcount 3), loopcount becomes 100 and the
     * loop ends after three sleeps. The final telephony check and startCall are posted to the main
     * looper.
     */
    @Override
    public void run()
    {

        try
        {
            if( ContextCompat.checkSelfPermission(CACommonService.appContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            {
                String sdp = "";

                int loopcount = 0;

                // Wait for the remote SDP, polling once a second
                while (loopcount < 50)
                {

                    AppConfig.logger.info("get sdp attempt:"+loopcount);

                    sdp = CallLogDatabase.getRemoteSdp(callId);

                    if (sdp.equals(""))
                    {
                        // An interrupt here throws InterruptedException, which is caught below and
                        // ends the call.
                        Thread.sleep(1000);
                        loopcount = loopcount + 1;
                    }
                    else
                    {
                        // Any value of 50 or more ends the loop; 100 just marks that an SDP was
                        // found.
                        loopcount = 100;
                    }
                }

                // The stored SDP may be the marker "CallEnded". The call then ends with reason
                // "useralreadyendedthecall" instead of starting.
                if (sdp.equals("CallEnded"))
                {
                    CSCall.broadcastCallEnded(number, callId, "useralreadyendedthecall");

                    AppConfig.logger.info("Call not answered1");

                }
                else
                {
                    // An empty SDP here means the wait timed out. A null number throws and ends the
                    // call in the catch below.
                    if (number.equals("") || sdp.equals(""))
                    {
                        CSCall.broadcastCallEnded(number, callId, "unknownsdpornumber");
                    }
                    else
                    {
                        final String remoteSDP = sdp;

                        // Posts to the main thread, and run returns right after posting.
                        // Exceptions inside the posted code are not caught by the catch below, so
                        // they produce no call-ended broadcast.
                        Handler handler = new Handler(Looper.getMainLooper());

                        handler.post(new Runnable() {

                            @Override
                            public void run()
                            {
                                TelephonyManager telephonyManager = (TelephonyManager) CACommonService .appContext.getSystemService(Context.TELEPHONY_SERVICE);

                                // Checked on the main thread when the posted code runs. A non-idle
                                // state sends CSCLIENT_GSM_CALL_INPROGRESS but no call-ended
                                // broadcast.
                                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
                                {

                                    if (callRecord == CSConstants.CALLRECORD.RECORD)
                                    {
                                        AppConfig.callRecordSettings.put(callId, CSConstants.CALLRECORD.RECORD.toString());
                                    }
                                    else if (callRecord == CSConstants.CALLRECORD.DONTRECORD)
                                    {

                                        AppConfig.callRecordSettings.put(callId, CSConstants.CALLRECORD.DONTRECORD.toString());

                                    }

                                    String callercontextmessage = "";

                                    String location = "";

                                    if (contextMessage == null)
                                    {

                                        callercontextmessage = "";
                                    }
                                    else
                                    {
                                        callercontextmessage = contextMessage;
                                    }

                                    try
                                    {
                                        // A null location or null coordinates throw here. The
                                        // exception is printed, location stays "", and the call
                                        // still starts.
                                        Double lat = PstnCallAnswerTask.this.location.getLat();
                                        Double lon= PstnCallAnswerTask.this.location.getLng();

                                        String address = PstnCallAnswerTask.this.location.getAddress();

                                        JSONObject obj = new JSONObject();

                                        obj.put("lat", lat.doubleValue());
                                        obj.put("lon", lon.doubleValue());
                                        obj.put("address",address);

                                        location = obj.toString();
                                    }
                                    catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }

                                    AppConfig.logger.info("Final Location before call start:"+location);

                                    AppLogger callManager = call.callManager;

                                    // Answers with false as the first argument and the SDP read
                                    // above. It passes the global AppConfig.brandPin as last
                                    // assigned elsewhere, since this task never sets it.
                                    callManager.startCall(false,number,"pstn",remoteSDP,callId,null,null,null,null,AppConfig.brandPin,null,null,null,null,false,null, "",callercontextmessage,location);

                                }
                                else
                                {
                                    AppConfig.logger.info("GSM call is in progress");

                                    Intent api_intent = new Intent(CSEvents.CSCLIENT_GSM_CALL_INPROGRESS);

                                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(api_intent);
                                }

                            }

                        });
                    }
                }
            }
            else
            {
                // A missing permission only triggers this broadcast; no call-ended broadcast is
                // sent from this branch.
                AppConfig.logger.info("Permission missing: RECORD_AUDIO");

                Intent api_intent = new Intent(CSEvents.CSCLIENT_PERMISSION_NEEDED);

                api_intent.putExtra("neededpermission", "RECORD_AUDIO");

                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(api_intent);
            }
        }
        catch(Exception ex)
        {
            AppLogger.logError(ex);

            // A failed read, a null number or an interrupted wait ends the call as an unknown
            // SDP or number does.
            CSCall.broadcastCallEnded(number, callId, "unknownsdpornumber");
        }
    }

}
