/*
 * Provides the app's call API. Setting setters and getters persist values through CallLogDatabase.
 * Outgoing voice, video and PSTN calls are started here, incoming calls are answered on background
 * threads, and in-call controls cover mute, hold, DTMF, speaker, Bluetooth, camera and ending.
 * Each start method makes a random UUID callId, writes a call-log row, checks runtime permissions
 * and that the telephony call state is idle, and only then calls callManager.startCall; refusals
 * are reported as local broadcasts rather than return values. The in-call controls first resolve a
 * call type from the callid with AppLogger.getCallType and return false for "unknown" before
 * touching callManager. The answer methods run VoiceCallAnswerTask or VideoCallAnswerTask on a new
 * thread, and those tasks read back this instance's callManager and report early endings through
 * broadcastCallEnded.
 */
package com.ca.wrapper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.transfer.AppLogger;
import app.transfer.CallLogSender;

import com.ca.Utils.CSConstants;
import com.ca.Utils.CSEvents;
import com.ca.dao.CSLocation;
import com.ca.views.CSSurfaceViewRenderer;
import com.calbelia.googleproto.IamliveCommonClientServerMessage;
import com.calbelia.services.CACommonService;

import java.util.UUID;

import config.AppConfig;

import database.CallLogDatabase;

import org.json.JSONObject;

public class CSCall
{
    /**
     * Sends signaling to the remote side: sendRinging from the two ringing methods and sendHold
     * from holdAVCall. Its result is returned from the ringing methods, but holdAVCall ignores it.
     */
    public CallLogSender callSignaler = new CallLogSender();
    /**
     * Starts, ends and adjusts calls. The answer tasks read call.callManager inside their posted
     * main-thread code, so they use whatever instance this field holds when that code runs, not
     * when the task was created.
     */
    public AppLogger callManager = new AppLogger();

    /**
     * Static pass-through to the database, so it can be used without a CSCall instance; it does no
     * checks of its own.
     */
    public static boolean isCallAnswerable(String callid)
    {
        return CallLogDatabase.isCallAnswerable(callid);
    }

    /**
     * Tells the app that an answer task ended the call (CSCALL_CALLENDED, endStatus 500) with the
     * given reason, before or instead of starting it.
     */
    static void broadcastCallEnded(String number, String callId, String endReason)
    {
        Intent api_intent = new Intent(CSEvents.CSCALL_CALLENDED);
        // Receivers must look up the destination under this exact key, "dstmumber". Its value is
        // the global AppConfig.dstNumber, not a parameter, so it reflects whatever was last stored
        // there.
        api_intent.putExtra("dstmumber", AppConfig.dstNumber);
        api_intent.putExtra("srcnumber", number);
        api_intent.putExtra("callid", callId);
        api_intent.putExtra("endStatus", 500);
        api_intent.putExtra("endReason", endReason);
        // Sent through LocalBroadcastManager, so it is delivered only to receivers registered
        // inside this app's process.
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(api_intent);
    }

    /**
     * Stores the codec's enum name under "setings_preferred_audio_codec" and returns true. A null
     * codec means opus, so setPreferredAudioCodec(null) writes "opus". Any exception from the
     * store is logged and turns into false.
     */
    public boolean setPreferredAudioCodec(CSConstants.PreferredAudioCodec codec)
    {

        try
        {
            if (codec==null)
            {
                codec= CSConstants.PreferredAudioCodec.opus;
            }

            String pref_audcodec=codec.name();

            CallLogDatabase.setSetting("setings_preferred_audio_codec", pref_audcodec);

            AppConfig.logger.info("set audio codec:" + pref_audcodec);

            return true;
        }
        catch(Exception ex)
        {
            AppLogger.logError(ex);
            return false;
        }
    }

    /**
     * Turns the stored text back into the enum with valueOf. That throws IllegalArgumentException
     * if the text is not exactly a constant name, or NullPointerException if it is null. Nothing
     * catches either here, so they reach the caller, unlike the setter's errors.
     */
    public CSConstants.PreferredAudioCodec  getPreferredAudioCodec()
    {

        String val=CallLogDatabase.getSetting("setings_preferred_audio_codec");

        return CSConstants.PreferredAudioCodec.valueOf(val);
    }

    /**
     * A null or empty ptime returns false and leaves the stored setting as it was. Any other text
     * is stored exactly as given, with no check that it is a number.
     */
    public boolean setPreferredPtime(String ptime)
    {
        try {
            if (ptime != null && !ptime.equals("")) {
                CallLogDatabase.setSetting("setings_ptime",ptime);
                AppConfig.logger.info("set ptime:"+ptime);
                return true;

            }
            return false;
        }
        catch (Exception ex)
        {
            AppLogger.logError(ex);
            return false;
        }
    }


    /**
     * Returns the stored text as is, with no default and no parsing.
     */
    public String  getPreferredPtime()
    {
        return CallLogDatabase.getSetting("setings_ptime");
    }

    /**
     * Follows the same rule as setPreferredPtime: null or empty returns false without writing, and
     * any other text is stored verbatim.
     */
    public boolean setPreferredPayloadtype(String payloadtype)
    {
        try {

            if (payloadtype!=null && !payloadtype.equals("")) {

                CallLogDatabase.setSetting("setings_payloadtype", payloadtype);

                AppConfig.logger.info("set payloadtype:" + payloadtype);

                return true;
            }

            return false;

        }

        catch (Exception ex)
        {
            AppLogger.logError(ex);

            return false;
        }
    }



    public String  getPreferredPayloadtype()
    {
        return CallLogDatabase.getSetting("setings_payloadtype");
    }

    /**
     * Picks the value for "setings_preferred_video_codec": the argument's name, or for null the
     * "mediasettings_prefvideocodec" setting, or VP8 when that setting is empty. A request for
     * H264 is refused with false while "mediasettings_prefvideocodec" holds VP8. For example,
     * stored VP8 with codec H264 returns false and writes nothing, while stored "" with codec null
     * writes "VP8".
     */
    public boolean setPreferredVideoCodec(CSConstants.PreferredVideoCodec codec)
    {
        try
        {
            String val = CallLogDatabase.getSetting("mediasettings_prefvideocodec");

            if (codec!=null && val.equals(CSConstants.PreferredVideoCodec.VP8.name()) && codec.name().equals(CSConstants.PreferredVideoCodec.H264.name()))
            {
                return false;
            }

            if (codec==null)
            {
                val = CallLogDatabase.getSetting("mediasettings_prefvideocodec");

                if (val.equals(""))
                {
                    val = CSConstants.PreferredVideoCodec.VP8.name();
                }
            }
            else
            {
                val = codec.name();
            }

            CallLogDatabase.setSetting("setings_preferred_video_codec", val);

            // Logs the value read back from the database after the write, not the local variable.
            AppConfig.logger.info("set video codec:" + CallLogDatabase.getSetting("setings_preferred_video_codec"));

            return true;
        }
        catch(Exception ex)
        {
            AppLogger.logError(ex);
            return false;
        }
    }

    /**
     * Uses the same valueOf conversion as getPreferredAudioCodec, so stored text that matches no
     * PreferredVideoCodec constant throws to the caller.
     */
    public  CSConstants.PreferredVideoCodec getPreferredVideoCodec()
    {
        String val = CallLogDatabase.getSetting("setings_preferred_video_codec");

        return CSConstants.PreferredVideoCodec.valueOf(val);
    }


    /**
     * Stores the flag as 1 or 0 in an int preference, and isCallStatsEnabled treats only 1 as
     * enabled. Errors are printed with printStackTrace rather than sent to AppLogger.logError as
     * the other setters do, and the method returns false.
     */
    public boolean enableCallStats(boolean flag)
    {
        try {
            if (flag) {
                CallLogDatabase.setIntPref("setings_enable_call_stats", 1);
            } else {
                CallLogDatabase.setIntPref("setings_enable_call_stats", 0);
            }

            return true;

        } catch (Exception ex) {
            ex.printStackTrace();

            return false;

        }
    }

    public boolean isCallStatsEnabled()
    {
        int val =  CallLogDatabase.getIntPref("setings_enable_call_stats");

        // Any stored value other than exactly 1 reads as disabled.
        if (val==1)
        {
            return true;

        }
        else
        {
            return false;
        }
    }

    /**
     * The stored 1 or 0 is read by startVideoCall and answerVideoCall to choose between draggable
     * and plain renderer setup, so a change takes effect from the next video call set up.
     */
    public boolean enableDefaultlocalVideoPreviewUX(boolean flag)
    {
        try
        {
            if (flag)
            {
                CallLogDatabase.setIntPref("setings_videocalldrag_enable", 1);
            }
            else
            {
                CallLogDatabase.setIntPref("setings_videocalldrag_enable", 0);
            }

            return true;
        }
        catch(Exception ex)
        {
            AppLogger.logError(ex);
            return false;
        }

    }

    /**
     * Stores the enum's ordinal, so the stored number depends on the declaration order of
     * IceTransportsType, and reordering its constants changes what saved values mean. A null type
     * throws NullPointerException here and returns false.
     */
    public boolean setIceTransportsType(CSConstants.IceTransportsType type)
    {
        try
        {
            CallLogDatabase.setIntPref("setings_ice_transport_type", type.ordinal());

            return true;
        }
        catch(Exception ex)
        {
            AppLogger.logError(ex);
            return false;
        }
    }

    /**
     * Returns the new callId whether or not the call starts; refusals reach the app only as
     * CSCLIENT_PERMISSION_NEEDED or CSCLIENT_GSM_CALL_INPROGRESS broadcasts. The order is: look up
     * a contact name, insert an "OUTGOING AUDIO CALL" row, require RECORD_AUDIO, require an idle
     * telephony state, save the recording choice, context message and location, then start the
     * call. The log row therefore exists even for refused calls.
     */
    public String startVoiceCall(String number, CSConstants.CALLRECORD  record, String callercontextmessage, CSLocation calllocation)
    {
        String callId = UUID.randomUUID().toString();
        boolean call_initiated = true;
        String callerContextMessage="";
        String location="";

        try
        {

            // Only the first matching contact row is used. With no match, or an empty stored name,
            // the name falls back to "Unknown".
            Cursor cursor = CallLogDatabase.getContactByNumber(number);

            String Name = "";
            if (cursor.getCount() > 0) {

                cursor.moveToNext();
                Name = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
            }

            cursor.close();

            if (Name.equals(""))
            {
                Name = "Unknown";
            }

            // Inserted before the checks so that the updateCallLog calls below always find a row
            // for callId.
            CallLogDatabase.insertCallLog(Name, number, "OUTGOING AUDIO CALL", AppConfig.clock.currentTime(), "0", "", callId);

            if (ContextCompat.checkSelfPermission(CACommonService.appContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            {
                TelephonyManager telephonyManager = (TelephonyManager) CACommonService.appContext.getSystemService(Context.TELEPHONY_SERVICE);

                // A state other than CALL_STATE_IDLE means the phone's own telephony has a call
                // ringing or in progress, and then the app call is not started.
                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
                {

                    // Only RECORD and DONTRECORD add an entry to the shared callRecordSettings map
                    // keyed by callId. A null or any other value leaves no entry for this call.
                    if (record == CSConstants.CALLRECORD.RECORD)
                    {
                        AppConfig.callRecordSettings.put(callId, CSConstants.CALLRECORD.RECORD.toString());


                    }
                    else if (record == CSConstants.CALLRECORD.DONTRECORD)
                    {
                        AppConfig.callRecordSettings.put(callId, CSConstants.CALLRECORD.DONTRECORD.toString());

                    }
                    if (callercontextmessage==null)
                    {
                        callercontextmessage="";
                    }

                    callerContextMessage = callercontextmessage;

                    try
                    {
                        // A null calllocation, or a null lat or lng, throws here. The catch keeps
                        // the call going with an empty location instead of failing. With lat 1.5,
                        // lng 2.5 and address "A", location becomes a JSON object with lat 1.5,
                        // lon 2.5 and address "A"; the longitude key is "lon", not "lng".
                        Double lat = calllocation.getLat();
                        Double lon = calllocation.getLng();
                        String address = calllocation.getAddress();

                        JSONObject obj = new JSONObject();


                        obj.put("lat", lat.doubleValue());
                        obj.put("lon", lon.doubleValue());
                        obj.put("address",address);

                        location = obj.toString();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        location="";
                    }

                    AppConfig.logger.info("Final Location before call start:"+location);

                    AppConfig.logger.info("Final callcontextmessage before call start:"+callerContextMessage);

                    CallLogDatabase.updateCallLogByCallIdAndFilter(callId, "callog_caller_context_message", callerContextMessage);

                    CallLogDatabase.updateCallLogByCallIdAndFilter(callId, "callog_caller_location", location);

                }
                else
                {
                    call_initiated = false;

                    AppConfig.logger.info("GSM call is in progress");

                    Intent api_intent = new Intent(CSEvents.CSCLIENT_GSM_CALL_INPROGRESS);

                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(api_intent);

                }
            }
            else
            {
                call_initiated = false;

                AppConfig.logger.info("Permission missing: RECORD_AUDIO");

                Intent api_intent = new Intent(CSEvents.CSCLIENT_PERMISSION_NEEDED);

                api_intent.putExtra("neededpermission", "RECORD_AUDIO");

                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(api_intent);
            }

            if (call_initiated)
            {

                // Starts the outgoing call with true as the first argument and the literal "sdp"
                // where the answer tasks pass the SDP read from the database. The recording choice
                // is not an argument; it exists only as the callRecordSettings entry written
                // above.
                callManager.startCall(true, number, "audio", "sdp", callId, null, null, null, null, null, null, null, null, null, false, null, "", callerContextMessage, location);
            }

            return callId;
        }

        catch (Exception ex)
        {
            // Any exception from the database, the cursor or the start is swallowed without
            // logging, and the callId is still returned as if the call had been placed.
            return callId;
        }
    }

    /**
     * Follows the same flow as startVoiceCall, with an "OUTGOING VIDEO CALL" row and both CAMERA
     * and RECORD_AUDIO required. The renderers are set up before any permission or telephony
     * check, so they are configured even when the call is then refused. Exceptions are printed and
     * the callId is returned as usual.
     */
    public String startVideoCall(String number, CSSurfaceViewRenderer local_renderer, CSSurfaceViewRenderer remote_renderer, CSConstants.CALLRECORD record, String callercontextmessage, CSLocation calllocation)
    {
        boolean call_initiated = true;
        String callerContextMessage="";
        String location="";

        String callId = UUID.randomUUID().toString();
        try
        {
            // A value of 1, written by enableDefaultlocalVideoPreviewUX, selects draggable
            // renderers; any other value uses the plain setup. Unlike answerVideoCall, no
            // draggable layout is applied here.
            if ( CallLogDatabase.getIntPref("setings_videocalldrag_enable")==1)
            {
                AppLogger.setupDraggableRenderers(local_renderer, remote_renderer);
            }
            else
            {
                AppLogger.setupRenderers(local_renderer, remote_renderer);
            }

            Cursor cursor = CallLogDatabase.getContactByNumber(number);

            String Name = "";
            if (cursor.getCount() > 0)
            {

                cursor.moveToNext();
                Name = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
            }

            cursor.close();

            if (Name.equals(""))
            {
                Name = "Unknown";
            }

            CallLogDatabase.insertCallLog(Name, number, "OUTGOING VIDEO CALL",AppConfig.clock.currentTime(), "0", "", callId);


            if( ContextCompat.checkSelfPermission(CACommonService.appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(CACommonService.appContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            {
                TelephonyManager telephonyManager = (TelephonyManager) CACommonService.appContext.getSystemService(Context.TELEPHONY_SERVICE);

                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
                {
                    if (record == CSConstants.CALLRECORD.RECORD)
                    {
                        AppConfig.callRecordSettings.put(callId, CSConstants.CALLRECORD.RECORD.toString());


                    }
                    else if (record == CSConstants.CALLRECORD.DONTRECORD)
                    {
                        AppConfig.callRecordSettings.put(callId, CSConstants.CALLRECORD.DONTRECORD.toString());

                    }

                    if (callercontextmessage==null)
                    {
                        callercontextmessage="";
                    }

                    callerContextMessage = callercontextmessage;

                    try

                    {
                        Double lat = calllocation.getLat();
                        Double lon = calllocation.getLng();
                        String address = calllocation.getAddress();

                        JSONObject obj = new JSONObject();


                        obj.put("lat", lat.doubleValue());
                        obj.put("lon", lon.doubleValue());
                        obj.put("address",address);

                        location = obj.toString();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        location="";
                    }

                    AppConfig.logger.info("Final Location before call start:"+location);


                    CallLogDatabase.updateCallLogByCallIdAndFilter(callId, "callog_caller_context_message", callerContextMessage);

                    CallLogDatabase.updateCallLogByCallIdAndFilter(callId, "callog_caller_location", location);

                }
                else
                {
                    call_initiated = false;

                    AppConfig.logger.info("GSM call is in progress");

                    Intent api_intent = new Intent(CSEvents.CSCLIENT_GSM_CALL_INPROGRESS);

                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(api_intent);
                }

            }
            else
            {
                // Both checks run independently, so each missing permission gets its own
                // CSCLIENT_PERMISSION_NEEDED broadcast. With both missing, two broadcasts go out,
                // RECORD_AUDIO first.
                if (ContextCompat.checkSelfPermission(CACommonService.appContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                {
                    call_initiated = false;

                    AppConfig.logger.info("Permission missing: RECORD_AUDIO");

                    Intent api_intent = new Intent(CSEvents.CSCLIENT_PERMISSION_NEEDED);

                    api_intent.putExtra("neededpermission", "RECORD_AUDIO");

                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(api_intent);
                }

                if (ContextCompat.checkSelfPermission(CACommonService.appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
                    call_initiated = false;

                    AppConfig.logger.info("Permission missing: CAMERA");

                    Intent api_intent = new Intent(CSEvents.CSCLIENT_PERMISSION_NEEDED);

                    api_intent.putExtra("neededpermission", "CAMERA");

                    LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(api_intent);
                }

            }

            if (call_initiated)
            {
                // The renderers go to startCall, and the two layout arguments are null, as they
                // are when answerVideoCall builds its task.
                callManager.startCall(true, number, "video", "sdp", callId, local_renderer, remote_renderer, null, null, null, null, null, null, null, false, null, "", callerContextMessage, location);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return callId;
    }

    /**
     * Starts a "pstn" call only when the int preference "setings_enable_pstn_calls" is 1.
     * Otherwise it writes no log row, sends no broadcast and just returns the new callId. The flag
     * argument goes into the global AppConfig.pstnFlag first, even when PSTN calls are disabled.
     * dialergsmnumber is turned from null into "", then both saved as the row's from-DID column
     * and passed to startCall.
     */
    public String startPstnCall(String number, String dialergsmnumber, String callercontextmessage, CSLocation calllocation,boolean flag, CSConstants.CALLRECORD record)
    {
        String tempnumber=number;
        String location="";
        String callerContextMessage="";
        String callId = "";
        String dialer_gsm_number="";


        AppConfig.pstnFlag=flag;

        callId = UUID.randomUUID().toString();

        if (dialergsmnumber == null)
        {
            dialer_gsm_number ="";
        }
        else
        {
            dialer_gsm_number = dialergsmnumber;
        }

        try
        {

            if(CallLogDatabase.getIntPref("setings_enable_pstn_calls")==1)
            {

                    boolean call_initiated = true;

                    // Looks up an existing log row for the callId generated just above. The insert
                    // below runs only when this lookup finds no row.
                    Cursor cursor1 = CallLogDatabase.getCallLogCursorByFilter("calllog_callid", callId);

                        if (cursor1.getCount() <= 0)
                        {
                            String validatednumber = number;

                            // When number has no "+" and "setings_shouldvalidatenumber" is 1, the
                            // contact lookup uses the number with "+" in front. For example,
                            // "15551234" is looked up as "+15551234", while "+15551234" is looked
                            // up unchanged.
                            if ((!number.contains("+")) && (CallLogDatabase.getIntPref("setings_shouldvalidatenumber")==1))
                            {
                                validatednumber = "+" + number;
                            }

                            Cursor cursor = CallLogDatabase.getContactByNumber(validatednumber);

                            String Name = "";
                            if (cursor.getCount() > 0) {

                                cursor.moveToNext();
                                Name = cursor.getString(cursor.getColumnIndexOrThrow("contact_name"));
                            }

                            cursor.close();

                            AppConfig.logger.info("inserted call Name:" + Name);

                            // The validated number is only logged when it matches a contact
                            if (Name.equals(""))
                            {
                                Name = "Unknown";
                            }
                            else
                            {
                                tempnumber = validatednumber;
                            }

                            AppConfig.logger.info("inserted call tempnumber:" + tempnumber);

                            AppConfig.logger.info("inserted call Name:" + Name);

                            CallLogDatabase.insertCallLog(Name, tempnumber, "OUTGOING PSTN CALL", AppConfig.clock.currentTime(), "0", "", callId);

                            CallLogDatabase.updateCallLogByCallIdAndFilter(callId, "callog_from_did_number", dialer_gsm_number);
                        }

                        cursor1.close();

                        if (ContextCompat.checkSelfPermission(CACommonService.appContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                        {
                            TelephonyManager telephonyManager = (TelephonyManager) CACommonService.appContext.getSystemService(Context.TELEPHONY_SERVICE);

                            if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
                            {

                                if ((number.contains("+")))
                                {
                                    // Loads "setings_brandpin" into the global AppConfig.brandPin.
                                    // startCall below receives it, and PstnCallAnswerTask later
                                    // reads the same global. It is loaded only when the call can
                                    // start.
                                    AppConfig.brandPin = CallLogDatabase.getSetting("setings_brandpin");

                                }
                                else
                                {
                                    AppConfig.brandPin = CallLogDatabase.getSetting("setings_brandpin");
                                }

                                if (record == CSConstants.CALLRECORD.RECORD)
                                {
                                    AppConfig.callRecordSettings.put(callId, CSConstants.CALLRECORD.RECORD.toString());


                                }
                                else if (record == CSConstants.CALLRECORD.DONTRECORD)
                                {
                                    AppConfig.callRecordSettings.put(callId, CSConstants.CALLRECORD.DONTRECORD.toString());

                                }

                                if (callercontextmessage==null)
                                {
                                    callercontextmessage="";
                                }

                                callerContextMessage = callercontextmessage;

                                try

                                {
                                    Double lat = calllocation.getLat();
                                    Double lon= calllocation.getLng();
                                    String address = calllocation.getAddress();

                                    JSONObject obj = new JSONObject();


                                    obj.put("lat", lat.doubleValue());
                                    obj.put("lon", lon.doubleValue());
                                    obj.put("address",address);

                                    location = obj.toString();
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                    location="";
                                }

                                AppConfig.logger.info("Final Location before call start:" + location);

                                CallLogDatabase.updateCallLogByCallIdAndFilter(callId, "callog_caller_context_message", callerContextMessage);

                                CallLogDatabase.updateCallLogByCallIdAndFilter(callId, "callog_caller_location", location);

                            }
                            else
                            {
                                call_initiated = false;

                                AppConfig.logger.info("GSM call is in progress");

                                Intent api_intent = new Intent(CSEvents.CSCLIENT_GSM_CALL_INPROGRESS);

                                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(api_intent);
                            }
                        }
                       else
                        {
                            call_initiated = false;

                            AppConfig.logger.info("Permission missing: RECORD_AUDIO");

                            Intent api_intent = new Intent(CSEvents.CSCLIENT_PERMISSION_NEEDED);

                            api_intent.putExtra("neededpermission", "RECORD_AUDIO");

                            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(api_intent);
                        }

                        if (call_initiated)
                        {
                            // Starts with the original number, not the "+"-prefixed form that may
                            // have been written to the call log, together with the brand pin and
                            // the dialer GSM number.
                            callManager.startCall(true, number, "pstn", "sdp", callId, null, null, null, null, AppConfig.brandPin, null, null, null, null, false, null, dialer_gsm_number, callerContextMessage,location);
                        }
            }

            return callId;
        }

        catch (Exception ex)
        {
            // Exceptions are swallowed and the callId is still returned, as in startVoiceCall.
            return callId;

        }
    }

    /**
     * Returns what callSignaler.sendRinging returns, or false if it throws. It differs from
     * sendVideoCallRinging only in passing the constant 1 rather than 2 as the second argument.
     */
    public boolean sendVoiceCallRinging(String id, String number, boolean islocalplayingringing)
    {
        try
        {
            return callSignaler.sendRinging(id, 1, number, islocalplayingringing);

        }
        catch (Exception ex)
        {
            AppLogger.logError(ex);

            return false;
        }
    }

    /**
     * The video counterpart of sendVoiceCallRinging, passing 2 as the second argument; a thrown
     * exception is logged and gives false.
     */
    public boolean sendVideoCallRinging(String id, String number, boolean islocalplayingringing)
    {
        try
        {
            return callSignaler.sendRinging(id, 2, number, islocalplayingringing);

        }
        catch (Exception ex)
        {
            AppLogger.logError(ex);

            return false;
        }
    }

    /**
     * Returns at once, because the answer runs on a new thread in VoiceCallAnswerTask. That task
     * waits for the remote SDP and reports any failure only through broadcasts. Recording is fixed
     * to DONTRECORD for answered calls, so a started call gets a DONTRECORD entry in
     * callRecordSettings.
     */
    public void answerVoiceCall(String number, String id, String contextmessage, CSLocation calllocation)
    {
            CSConstants.CALLRECORD  record = CSConstants.CALLRECORD.DONTRECORD;

            Thread thread = new Thread(new VoiceCallAnswerTask(this, id,number,record,contextmessage,calllocation));

            thread.start();
    }

    public void answerVideoCall(String number, String id, CSSurfaceViewRenderer local_renderer, CSSurfaceViewRenderer remote_renderer,  String callercontextmessage, CSLocation calllocation)
    {
        // Renderer setup runs here on the calling thread before the answer thread starts, because
        // the task does no setup and only hands the renderers to startCall. With the drag setting
        // at 1 the draggable layout is also applied, which startVideoCall does not do.
        if ( CallLogDatabase.getIntPref("setings_videocalldrag_enable")==1)
        {
            AppLogger.setupDraggableRenderers(local_renderer, remote_renderer);
            AppLogger.applyDraggableLayout(local_renderer, remote_renderer);
        }
        else
        {
            AppLogger.setupRenderers(local_renderer, remote_renderer);
        }

        CSConstants.CALLRECORD  record = CSConstants.CALLRECORD.DONTRECORD;

        // Both layout arguments are null, and recording is fixed to DONTRECORD, as for voice
        // answers.
        Thread thread = new Thread(new VideoCallAnswerTask(this,id,number,record,callercontextmessage,calllocation,local_renderer,remote_renderer,null,null));

        thread.start();
    }

    /**
     * muted=true passes false as the audio-enabled flag, and muted=false passes true. The fourth
     * argument is false here, whereas the hold paths pass their holdUse.
     */
    public boolean muteAudio(String callid, boolean muted)
    {
        String call_type = "unknown";

        try
        {
            if (muted==true)
            {
                // Both branches resolve the type the same way, and "unknown" returns false before
                // callManager is touched.
                call_type = AppLogger.getCallType(callid);

                if (call_type.equals("unknown"))
                {
                    return false;
                }

                callManager.setAudioEnabled(call_type,false, callid, false);

                return true;
            }
            else
            {
                call_type = AppLogger.getCallType(callid);

                if (call_type.equals("unknown"))
                {
                    return false;
                }

                callManager.setAudioEnabled(call_type,true, callid, false);

                return true;
            }
        }
        catch (Exception ex)
        {
            AppLogger.logError(ex);

            return false;
        }
    }

    /**
     * Returns true at once when callid is already in recordedCallIds or recordedCallMap, so
     * repeated calls do not start a second recording. Otherwise it starts recording through a new
     * AppLogger instance, not callManager, and returns that result.
     */
    public boolean recordCall(String callid)
    {
        if (AppConfig.recordedCallIds.contains(callid) || AppConfig.recordedCallMap.containsKey(callid))
        {
            return true;
        }

        return new AppLogger().startRecording(callid, 5);
    }

    /**
     * tone, duration and gap go straight to callManager.sendDtmf with no range or format checks.
     * The result is true whenever that call returns without throwing.
     */
    public boolean sendDTMF(String callid, String tone, int duration, int gap)
    {
        try
        {
            String call_type = AppLogger.getCallType(callid);

            if (call_type.equals("unknown"))
            {
                return false;
            }

            callManager.sendDtmf(call_type,tone, callid, duration, gap);

            return true;
        }
        catch (Exception ex)
        {
            AppLogger.logError(ex);

            return false;
        }
    }

    /**
     * Returns true once setSpeakerEnabled returns without throwing; it does not confirm that the
     * audio route actually changed.
     */
    public boolean enableSpeaker(String callid, boolean speaker)
    {
        try
        {
            String call_type = AppLogger.getCallType(callid);

            if (call_type.equals("unknown"))
            {
                return false;
            }

            callManager.setSpeakerEnabled(call_type,speaker, callid);

            return true;
        }
        catch (Exception ex)
        {
            AppLogger.logError(ex);

            return false;
        }
    }

    /**
     * Uses the same pattern as enableSpeaker and forwards the requested Bluetooth state to
     * setBluetoothEnabled.
     */
    public boolean toggleBluetooth(String callid, boolean bluetooth)
    {
        try
        {
            String call_type = AppLogger.getCallType(callid);

            if (call_type.equals("unknown"))
            {
                return false;
            }

            callManager.setBluetoothEnabled(call_type,bluetooth, callid);

            return true;
        }
        catch (Exception ex)
        {
            AppLogger.logError(ex);

            return false;
        }
    }

    /**
     * Mirrors muteAudio for video: muted=true passes false to setVideoEnabled, muted=false passes
     * true, and the fourth argument is always false.
     */
    public boolean muteVideo(String callid, boolean muted)
    {
        String call_type = "unknown";

        try
        {
            if (muted==true)
            {
                call_type = AppLogger.getCallType(callid);

                if (call_type.equals("unknown"))
                {
                    return false;
                }

                callManager.setVideoEnabled(call_type,false, callid, false);

                return true;
            }
            else
            {
                call_type = AppLogger.getCallType(callid);

                if (call_type.equals("unknown"))
                {
                    return false;
                }

                callManager.setVideoEnabled(call_type,true, callid, false);

                return true;
            }
        }
        catch (Exception ex)
        {
            AppLogger.logError(ex);

            return false;
        }
    }

    /**
     * Checks CAMERA permission before the call type. A missing permission returns false without
     * the CSCLIENT_PERMISSION_NEEDED broadcast that the start methods send.
     */
    public boolean toggleCamera(String callid)
    {
        try
        {
            if( ContextCompat.checkSelfPermission(CACommonService.appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                String call_type = AppLogger.getCallType(callid);

                if (call_type.equals("unknown"))
                {
                    return false;
                }

                callManager.switchCamera(call_type, callid);

                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            AppLogger.logError(ex);

            return false;
        }
    }

    /**
     * Refuses to swap views while either side holds the call. It then requires CAMERA permission
     * and a known call type before calling swapVideoViews.
     */
    public boolean toggleVideocallViews(String callid)
    {
        try
        {
            boolean isremoteholded = AppLogger.isRemoteHolded(callid);

            boolean islocalholded = AppLogger.isLocalHolded(callid);

            if (isremoteholded || islocalholded || (isremoteholded && islocalholded))
            {
                return false;
            }

            if( ContextCompat.checkSelfPermission(CACommonService.appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                String call_type = AppLogger.getCallType(callid);

                if (call_type.equals("unknown"))
                {
                    return false;
                }

                callManager.swapVideoViews(call_type, callid);

                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            AppLogger.logError(ex);

            return false;
        }
    }

    /**
     * The second argument reaches setVideoEnabled inverted: hold=true sends false and hold=false
     * sends true. holdAVCall passes its ishold here, so ishold=true disables video.
     */
    public final boolean holdVideo(String callid, boolean hold, boolean holdUse)
    {

        try
        {
            boolean enabled = true;

            String call_type = AppLogger.getCallType(callid);

            if (call_type.equals("unknown"))
            {
                return false;
            }

            if (hold)
            {
                enabled = false;
            }


            // holdUse reaches setVideoEnabled unchanged; holdAVCall always passes true.
            callManager.setVideoEnabled(call_type,enabled, callid, holdUse);


            return true;
        }
        catch (Exception ex)
        {
            AppLogger.logError(ex);

            return false;
        }
    }

    /**
     * The audio counterpart of holdVideo: hold=true passes false to setAudioEnabled and hold=false
     * passes true, with holdUse forwarded. holdAVCall always passes true for holdUse.
     */
    public final boolean holdAudio(String callid, boolean hold, boolean holdUse)
    {

        try
        {
            boolean enabled = true;

            String call_type = AppLogger.getCallType(callid);

            if (call_type.equals("unknown"))
            {
                return false;
            }

            if (hold)
            {
                enabled = false;
            }


            callManager.setAudioEnabled(call_type,enabled, callid, holdUse);


            return true;
        }
        catch (Exception ex)
        {
            AppLogger.logError(ex);

            return false;
        }
    }

    /**
     * Holds or resumes a voice or video call. The types "unknown", "stream", "screenshare" and
     * "pstn" return false; holdPstnCall handles PSTN. The method combines the remote and local
     * hold flags with ishold to decide whether to switch local media, only signal, or refuse.
     * sendHold gets E_VIDEOCALL only for type "video" and E_VOICECALL for every other accepted
     * type.
     */
    public boolean holdAVCall(String remoteNumber,  String callid,   boolean ishold)
    {
        try
        {
            String calltype = AppLogger.getCallType(callid);

            AppConfig.logger.info("call test: calltype:" + calltype);

            if (calltype.equals("unknown") || calltype.equals("stream") || calltype.equals("screenshare") || calltype.equals("pstn"))
            {
                return false;
            }

            boolean isremoteholded = AppLogger.isRemoteHolded(callid);

            boolean islocalholded = AppLogger.isLocalHolded(callid);

            boolean isbothendholded = false;

            if (isremoteholded && islocalholded)
            {
                isbothendholded = true;
            }

            AppConfig.logger.info("isremoteholded:" + isremoteholded);

            AppConfig.logger.info("islocalholded:" + islocalholded);

            AppConfig.logger.info("isbothendholded:" + isbothendholded);

            // When both ends hold, only a resume is allowed, and it only sends the resume signal
            // without re-enabling local media. For example, ishold=false sends sendHold(...,
            // false) and returns true, while ishold=true returns false.
            if (isbothendholded)
            {
                if (ishold)
                {
                    return false;
                }
                else
                {
                    if (!calltype.equals("video"))
                    {
                        callSignaler.sendHold(remoteNumber, IamliveCommonClientServerMessage.callType.E_VOICECALL, callid, ishold);
                    }
                    else
                    {
                        callSignaler.sendHold(remoteNumber, IamliveCommonClientServerMessage.callType.E_VIDEOCALL, callid, ishold);
                    }

                    return true;
                }
            }
            else if (isremoteholded)
            {
                // When only the remote side holds, a local hold request signals the hold but
                // leaves local audio and video as they are. A resume returns false.
                if (!ishold)
                {
                    return false;
                }
                else
                {
                    if (!calltype.equals("video"))
                    {

                        callSignaler.sendHold(remoteNumber, IamliveCommonClientServerMessage.callType.E_VOICECALL, callid, ishold);

                    }
                    else
                    {
                        callSignaler.sendHold(remoteNumber, IamliveCommonClientServerMessage.callType.E_VIDEOCALL, callid, ishold);

                    }

                    return true;
                }
            }
            else if (islocalholded)
            {
                // When only the local side holds, a second hold returns false. A resume re-enables
                // audio first, then video for video calls, and signals only if every media step
                // succeeds.
                if (ishold)
                {
                    return false;
                }
                else
                {

                    if (calltype.equals("video"))
                    {

                        // If holdAudio succeeds but holdVideo fails, audio stays switched, no
                        // signal is sent and the method returns false.
                        if (holdAudio(callid, ishold, true))
                        {
                            if (holdVideo(callid, ishold, true))
                            {
                                callSignaler.sendHold(remoteNumber, IamliveCommonClientServerMessage.callType.E_VIDEOCALL, callid, ishold);

                                return true;

                            }
                            else
                            {
                                return false;
                            }
                        }
                        else
                        {
                            return false;
                        }

                    }
                    else
                    {
                        if (holdAudio(callid, ishold, true))
                        {
                            callSignaler.sendHold(remoteNumber,IamliveCommonClientServerMessage.callType.E_VOICECALL, callid, ishold);

                            return true;
                        }
                        else
                        {
                            return false;
                        }

                    }
                }
            }
            else
            {
                // When neither side holds, ishold is applied as given. A resume request here also
                // switches media and signals, with no check that anything was held.
                if (calltype.equals("video"))
                {
                    if (holdAudio(callid, ishold, true))
                    {
                        if (holdVideo(callid, ishold,true))
                        {
                            callSignaler.sendHold(remoteNumber,IamliveCommonClientServerMessage.callType.E_VIDEOCALL, callid, ishold);

                            return true;

                        }
                        else
                        {
                            return false;
                        }
                    }
                    else
                    {
                        return false;
                    }

                }
                else
                {
                    if (holdAudio(callid, ishold, true))
                    {
                        callSignaler.sendHold(remoteNumber ,IamliveCommonClientServerMessage.callType.E_VOICECALL, callid, ishold);
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }

        }
        catch (Exception ex)
        {
            AppLogger.logError(ex);

            return false;
        }
    }

    /**
     * Unlike holdAVCall, there is no call-type lookup and no hold-state check. "pstn" is passed as
     * the type for any callid, ishold goes to setHold directly, and the result is true unless that
     * call throws.
     */
    public boolean holdPstnCall(String callid, boolean ishold)
    {
        try
        {
            callManager.setHold("pstn", ishold, callid);

            return true;
        }
        catch (Exception ex)
        {
            AppLogger.logError(ex);

            return false;
        }
    }

    /**
     * Passes status and reason straight to endCall with type "audio". Exceptions are swallowed
     * without logging, so the caller gets no sign of a failure.
     */
    public void endVoiceCall(String remoteNumber, String callid, int status, String reason)
    {
        try
        {
            callManager.endCall("audio", remoteNumber, callid, status, reason);

        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Works like endVoiceCall with type "video", and also swallows exceptions silently.
     */
    public void endVideoCall(String remoteNumber, String callid, int status,  String reason)
    {
        try
        {
            callManager.endCall("video", remoteNumber, callid, status, reason);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Ends with status 0 and an empty reason, forwarding remoteNumber unchanged. A null
     * remoteNumber throws on contains and is swallowed.
     */
    public void endPstnCall(String remoteNumber, String callid)
    {
        try
        {
            if ( remoteNumber.contains("+") )
            {
                callManager.endCall("pstn", remoteNumber, callid, 0, "");
            }
            else
            {
                callManager.endCall("pstn", remoteNumber, callid, 0, "");

            }
        }
        catch (Exception ex)
        {

        }
    }

}
