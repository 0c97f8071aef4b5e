/*
 * Runs one WebRTC call that sends the device screen as video: it picks an audio route, prepares
 * the two renderers, arms timers, then builds the peer connection on a background thread and
 * starts the offer or answer. The local SDP and ICE candidates go out through CallLogSender. Local
 * broadcasts bring answers, acknowledgements, end requests and login results back through
 * CallEventReceiver, and remote candidates come from the shared AppConfig.incallCandidates list.
 * endCall closes the call: it resets audio, closes the connection, stops the receiver and timers,
 * and updates the call log row keyed by callStartTime. resultCode and captureIntent must be set
 * before startCall, and most control methods do nothing until the background thread has assigned
 * peerClient.
 */
package app.calls;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.Utils.CSConstants;
import com.ca.Utils.CSEvents;
import com.ca.views.CSPercentFrameLayout;
import com.ca.views.CSSurfaceViewRenderer;
import com.calbelia.services.CACommonService;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.app.AppRTCAudioManager;
import org.webrtc.app.PeerConnectionClient;

import config.AppConfig;
import database.CallLogDatabase;
import app.ice.IceCandidateRecord;
import app.transfer.AppLogger;
import app.transfer.CallLogSender;

public class CallSession implements PeerConnectionClient.PeerConnectionEvents {

    /**
     * When true on API 21 and above, the capture size comes from the real display size instead of
     * the stored width and height settings.
     */
    public boolean useScreenMetrics=false;
    public CallEventReceiver callEventReceiver = new CallEventReceiver();
    /**
     * Period of one noAnswerTask tick. Thirty ticks make the no-answer limit, so 1000 ms gives
     * about 30 s.
     */
    public int noAnswerTimeoutMs = 1000;
    public String remoteNumber = "";
    public CSSurfaceViewRenderer  remoteRenderer=null;
    public CSSurfaceViewRenderer  localRenderer=null;
    public EglBase eglBase=null;
    public AppRTCAudioManager audioManager = null;
    public boolean localFlagL = true;
    public PeerConnectionClient peerClient;
    public RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    public boolean localVideoPrimary=true;
    public PeerConnectionClient.PeerConnectionParameters connectionParams;
    public boolean localFlagD = true;
    public boolean recordingEnabled=true;
    public String localSdp="";
    /**
     * Raw candidate lines waiting to be signalled. Each entry has a JSON counterpart at the same
     * position in pendingIceMessages, and both queues are always drained together.
     */
    public LinkedList<String> pendingCandidates = new LinkedList<>();
    public LinkedList<String> pendingIceMessages = new LinkedList<>();
    public boolean mediaDisconnected=false;
    /**
     * Set to false when a candidate is held back while logged out, so the wait is logged once per
     * outage. A successful login response sets it back to true.
     */
    public boolean loggedIn = true;
    /**
     * Ensures addPendingCandidates runs only once from its first trigger, whether the answer-side
     * timer or the first local candidate callback fires first.
     */
    public boolean candidatesFlushed = false;
    public final Handler candidateHandler = new Handler();

    public Runnable candidateTimerTask;
    public static String defaultMediaType="audio";
    public String accountId="";
    public String accountToken="";

    public static List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
    public int ringCount = 0;

    /**
     * The outcome and data of the screen-capture permission request, read by createScreenCapturer.
     * They are static, so they must be stored before startCall for capture to work.
     */
    public static int resultCode;
    public static Intent captureIntent;
    public int retryCount=0;
    /**
     * Key of this call's call log row: every updateCallLog in endCall looks the row up by this
     * value. That is why it is reset at the moment a row is inserted.
     */
    public long callStartTime=0;
    /**
     * Start point of the reported duration for connected calls. onRemoteAnswer moves it to the
     * answer time.
     */
    public long callAnswerTime=0;
    public final Handler callHandler = new Handler();
    public final Handler noAnswerHandler = new Handler();

    // Call Related Controls-Events
    public final Handler noMediaHandler=new Handler();
    /**
     * Static, so the speaker state is shared by all sessions and read by toggleBluetooth when
     * Bluetooth is switched off.
     */
    public static boolean speakerOn=false;
    public static boolean incomingCall=false;
    public boolean bluetoothActive=false;
    public static String incomingNumber="";
    public boolean audioEnabled=true;
    public boolean videoEnabled=true;
    public CallLogSender callSignaler=new CallLogSender();
    public Random random = new Random();
    public boolean callConnected = false;
    public List<IceCandidate> localCandidates =  new ArrayList<IceCandidate>();
    public List<IceCandidate> remoteCandidates =  new ArrayList<IceCandidate>();
    public List<String> candidateStrings =  new ArrayList<String>();
    public String callId="";
    public Runnable noMediaTask;
    public Runnable noAnswerTask;
    public static int sessionCounter=0;


    /**
     * direction true takes the offer path: remoteNumber becomes outgoingNumber and createOffer is
     * called. direction false applies sdp as the remote offer, answers at once and counts as
     * connected from the start. The handlers were created with this object, so the tasks posted
     * here run on that thread's looper. The peer connection is built on a separate thread, so
     * peerClient stays null for a while after this method returns.
     */
    public void startCall(boolean direction,String incomingNumber,String outgoingNumber,String sdp,String callid,CSSurfaceViewRenderer remote,CSSurfaceViewRenderer local,CSPercentFrameLayout vslsvr,CSPercentFrameLayout vslslvr,String accountId,String accountToken){
        try{
            eglBase = EglBase.create();

            this.accountId=accountId;
            this.accountToken=accountToken;
            // Both times start now. For the answering side nothing moves callAnswerTime later, so
            // its duration counts from this point.
            callStartTime = AppConfig.clock.currentTime();
            callAnswerTime = AppConfig.clock.currentTime();
            callId=callid;

            CallSession.incomingCall = direction;
            CallSession.incomingNumber = incomingNumber;

            // The receivers are registered before the background thread produces any SDP, so
            // replies for this callId can arrive as soon as signalling starts.
            registerReceivers();


            if(direction) {
                remoteNumber = outgoingNumber;
            } else {
                remoteNumber = incomingNumber;
                callConnected=true;
            }

            audioManager = new AppRTCAudioManager(CACommonService.appContext);


            // Route preference is Bluetooth, then wired headset, then speaker. speakerOn is set
            // only in the speaker case, which toggleBluetooth later reads to choose its fallback.
            if(audioManager!=null){
                if(audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)){
                    audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.BLUETOOTH);
                    bluetoothActive=true;

                }else if(audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.WIRED_HEADSET)){
                    audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
                } else{
                    audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                    speakerOn = true;
                }

            } else{
                AppConfig.logger.info("YES audioManager is null");

            }


            // Both renderers and the PeerConnectionClient created below use the eglBase created
            // at the top; endCall releases it after the renderers.
            remote.init(eglBase.getEglBaseContext(), null);
            local.init(eglBase.getEglBaseContext(), null);
            // Places the remote surface above the other surface view in the same window, since
            // both renderers are SurfaceViews.
            remote.setZOrderMediaOverlay(true);
            remoteRenderer = remote;
            localRenderer= local;
            // The local preview uses the scalingType field, which fills the view and may crop. The
            // remote view fits the whole frame inside the view. Mirroring is off on both.
            local.setScalingType(scalingType);

            local.setMirror(false);
            remote.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

            remote.setMirror(false);


            remote.requestLayout();
            local.requestLayout();

            // Each tick re-posts itself before counting. After the limit, the extra post is
            // removed by endCall's removeCallbacks. onRemoteAnswer and the answering path also
            // cancel it.
            noAnswerTask = new Runnable() {
                public int ticks=0;
                @Override
                public void run() {

                    noAnswerHandler.postDelayed(this,noAnswerTimeoutMs);

                    ticks++;

                    // With noAnswerTimeoutMs at 1000, the 30th tick comes about 30 s after
                    // startCall. The peer then receives code 487 with "NoAnswer", and the call
                    // ends with CSCALL_NOANSWER.
                    if(ticks>=30){
                        callSignaler.sendCallEnd(remoteNumber,2,callId,AppConfig.clock.currentTime(),487,"NoAnswer",accountId,accountToken);
                        ArrayList<String> numbers = new ArrayList<String>();
                        endCall(CSEvents.CSCALL_NOANSWER, numbers);
                    }
                }
            };
            noAnswerHandler.postDelayed(noAnswerTask,noAnswerTimeoutMs);

            // Posted 30 s after an ICE disconnect or a peer connection error, and cancelled by
            // onIceConnected. If it runs, it sends code 415 with "NoMedia" and ends the call with
            // CSCALL_NOMEDIA.
            noMediaTask=new Runnable() {
                @Override
                public void run() {
                    noMediaHandler.removeCallbacks(noMediaTask);
                    // Picks the remote number the same way onLocalDescription does: remoteNumber
                    // on the offer path, the static incomingNumber otherwise.
                    if(incomingCall){
                        callSignaler.sendCallEnd(remoteNumber, 2, callId, AppConfig.clock.currentTime(), 415, "NoMedia",accountId,accountToken);
                    } else{
                        callSignaler.sendCallEnd(CallSession.incomingNumber, 2, callId, AppConfig.clock.currentTime(), 415, "NoMedia",accountId,accountToken);
                    }

                    ArrayList<String> numbers = new ArrayList<String>();
                    endCall(CSEvents.CSCALL_NOMEDIA, numbers);
                }
            };


            // Load preferred audio/video codecs and video size
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String preferedaudiocodec ="opus";
                    String preferedvideocodec ="VP8";

                    int preferedwidth =0;
                    int preferedheight=0;
                    // An empty width or height becomes 0. An unparsable height alone falls back to
                    // 240, for example width "640" and height "abc" give 640 by 240. Any other
                    // exception, such as an unparsable width, goes to the outer catch.
                    try {
                        preferedaudiocodec = CallLogDatabase.getSetting("mediasettings_prefaudiocodec");
                        preferedvideocodec = CallLogDatabase.getSetting("mediasettings_prefvideocodec");
                        String preferedwidthstr = CallLogDatabase.getSetting("mediasettings_prefvideowidth");
                        String preferedheightstr = CallLogDatabase.getSetting("mediasettings_prefvideolength");
                        preferedwidth = (preferedwidthstr.equals("") ? 0 : Integer.parseInt(preferedwidthstr));
                        try {
                            preferedheight = (preferedheightstr.equals("") ? 0 : Integer.parseInt(preferedheightstr));
                        } catch (Exception e) {
                            preferedheight=240;
                        }
                    }catch (Exception e){
                        // Reached when an earlier read or the width parse throws. The size becomes
                        // 320 by 240, and each codec keeps whatever was last assigned to it.
                        preferedwidth=320;  // fixed 320x240 width/ht
                        preferedheight=240;
                    }
                    // An empty stored codec name falls back to opus for audio and VP8 for video.
                    preferedaudiocodec = (preferedaudiocodec.equals("") ? "opus" : preferedaudiocodec);
                    preferedvideocodec = (preferedvideocodec.equals("") ? "VP8" : preferedvideocodec);

                    // A missing dimension resets both. For example, width 640 with an empty height
                    // gives 0 for the height, and the size becomes 320 by 240.
                    if(preferedwidth==0||preferedheight==0){
                        preferedwidth=320;  // fixed 320x240 width/ht
                        preferedheight=240;
                    }
                    // With useScreenMetrics on API 21 or above, the full physical display size
                    // replaces every value chosen above.
                    if(Build.VERSION.SDK_INT>=21&&useScreenMetrics==true){
                        DisplayMetrics p=getRealDisplayMetrics();
                        preferedwidth=p.widthPixels;
                        preferedheight=p.heightPixels;
                    }

                    AppConfig.logger.info("My preferedwidth:" + preferedaudiocodec);
                    AppConfig.logger.info("My preferedheight:" + preferedvideocodec);
                    AppConfig.logger.info("My preferedwidth:" + preferedwidth);
                    AppConfig.logger.info("My preferedheight:" + preferedheight);

                    // Width, height and both codec names come from the steps above. The other
                    // positional values are passed as literals.
                    connectionParams = new PeerConnectionClient.PeerConnectionParameters(true, false, false, preferedwidth, preferedheight, 15, 1000, preferedvideocodec, true,false,16,preferedaudiocodec, false, false,false,false,false,false,true,false,false, true,null);
                    PeerConnectionFactory.Options options=new PeerConnectionFactory.Options();

                    peerClient = new PeerConnectionClient(CACommonService.appContext, eglBase, connectionParams,CallSession.this, callId);
                    peerClient.createPeerConnectionFactory(options);
                    // Returns null when screen capture was not permitted, and that null is passed
                    // on to createPeerConnection unchanged.
                    VideoCapturer captureAndroid =createScreenCapturer();
                    peerClient.createPeerConnection(remote, local, captureAndroid, null);

                    // Enable recording
                    if (recordingEnabled == true) {
                        // Recordings go to the app's external files directory, under
                        // recordingFolder, as ScreenShare_<remoteNumber without '+'>_<callId>. For
                        // example, number "+4412" and call id "c7" give ScreenShare_4412_c7.
                        AppLogger.prepareRecordingFolder(AppConfig.recordingFolder);
                        peerClient.startRecording(String.valueOf(CACommonService.appContext.getExternalFilesDir(null)) + File.separator + AppConfig.recordingFolder + File.separator + "ScreenShare_" + remoteNumber.replace("+", "") + "_" + callId, callId, "");
                        AppConfig.logger.info("Recording enabled:" + recordingEnabled);
                        AppConfig.logger.info("Recordings file path:" + String.valueOf(CACommonService.appContext.getExternalFilesDir(null)) + File.separator + AppConfig.recordingFolder + File.separator + "ScreenShare_" + remoteNumber.replace("+", "") + "_" + callId);
                    }

                    // Offer path: the local offer reaches onLocalDescription, which signals it.
                    // noAnswerTask keeps running until an answer arrives.
                    if (direction==true) {   // Outgoing
                        remoteNumber = outgoingNumber;

                        peerClient.createOffer();
                    } else {  // Incoming
                        remoteNumber = incomingNumber;
                        final String offer = sdp;

                        // Answering side only. The task first fires 2 s after posting and re-posts
                        // each time. On its second run, about 4 s in, it removes its own pending
                        // post and flushes the queued remote candidates, unless the first local
                        // candidate already did.
                        candidateTimerTask=new Runnable() {
                            public int ticks=0;
                            @Override
                            public void run() {
                                candidateHandler.postDelayed(this,2000);

                                ticks++;
                                if(ticks>=2){
                                    candidateHandler.removeCallbacks(candidateTimerTask);
                                    if(!candidatesFlushed){
                                        AppConfig.logger.info("setting candidates from timer");
                                        candidatesFlushed=true;
                                        addPendingCandidates();
                                    }

                                }

                            }
                        };
                        candidateHandler.postDelayed(candidateTimerTask,2000);

                        // The remote offer must be set before createAnswer, because the answer is
                        // generated against it. The answer then reaches onLocalDescription like an
                        // offer would.
                        SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.OFFER, offer);
                        peerClient.setRemoteDescription(sessionDescription);
                        peerClient.createAnswer();
                        // The answering side is connected from the start, so the no-answer
                        // countdown is cancelled here.
                        noAnswerHandler.removeCallbacks(noAnswerTask);
                    }
                }
            }).start();
        } catch(Exception e){
            AppLogger.logError(e);
        }
    }



    /// Events Handling
    public void registerReceivers() {
        // Each call creates a new receiver and stores it in the field. endCall unregisters only
        // the receiver held by the field. Any exception during registration is ignored.
        try {
            // Register to events
            callEventReceiver = new CallEventReceiver();

            // All eight actions go to the same receiver, which tells them apart by action name.
            IntentFilter networkerr = new IntentFilter(CSEvents.CSCLIENT_NETWORKERROR);
            IntentFilter callstartresp = new IntentFilter("directAudioVideoCallStartRessuccess");
            IntentFilter callinviteresp = new IntentFilter("directAudioVideoCallAnswerReq");
            IntentFilter icecandidatereq = new IntentFilter("sendIceCandidatesInDirectAVCallReqsuccess");
            IntentFilter callfail = new IntentFilter("directAudioVideoCallStartResfailure");
            IntentFilter acceptcall = new IntentFilter("directAudioVideoCallAnswerRessuccess");
            IntentFilter endcall = new IntentFilter("directAudioVideoCallEndReq");
            IntentFilter loginresp = new IntentFilter(CSEvents.CSCLIENT_LOGIN_RESPONSE);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callEventReceiver, networkerr);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callEventReceiver, callstartresp);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callEventReceiver, callinviteresp);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callEventReceiver, icecandidatereq);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callEventReceiver, endcall);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callEventReceiver, callfail);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callEventReceiver, acceptcall);
            LocalBroadcastManager.getInstance(CACommonService.appContext).registerReceiver(callEventReceiver, loginresp);


        } catch (Exception e) {
        }
    }

    public class CallEventReceiver extends BroadcastReceiver {

        /**
         * Apart from the network-error and login branches, each branch acts only when the intent's
         * callid extra equals this session's callId. An intent without that extra throws inside
         * the try and is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(CSEvents.CSCLIENT_NETWORKERROR)) {
                    onNetworkError(CSEvents.CSCLIENT_NETWORKERROR);
                } else if (intent.getAction().equals("directAudioVideoCallStartRessuccess") && intent.getStringExtra("callid").equals(callId)) {
                    onNetworkError("directAudioVideoCallStartRessuccess");

                    // Call started successfully. Add to call log if outgoing.
                    Cursor c = CallLogDatabase.getContactByNumber(remoteNumber);
                    // Takes contact_name from the first matching contact, or "Unknown" when there
                    // is none. callStartTime is reset just before the insert, so the new row's key
                    // matches what endCall later updates.
                    String contactname="";
                    if(c.getCount()>0){
                        c.moveToNext();
                        contactname=c.getString(c.getColumnIndexOrThrow("contact_name"));
                    }
                    c.close();
                    contactname=(contactname.equals("")?"Unknown":contactname);
                    callStartTime=AppConfig.clock.currentTime();
                    CallLogDatabase.insertCallLog(contactname,remoteNumber,"OUTGOING VIDEO CALL",callStartTime,"0","",callId);


                } else if (intent.getAction().equals("directAudioVideoCallAnswerReq") && intent.getStringExtra("callid").equals(callId)) {
                    // Answers addressed to a different number than the stored own number are
                    // ignored, even when the call id matches.
                    String myNumber = CallLogDatabase.getSetting("setings_phoneNumber");
                    if (intent.getStringExtra("dstnumber").equals(myNumber)) {
                        String sdp = intent.getStringExtra("sdp");
                        onRemoteAnswer(sdp);
                    }
                } else if (intent.getAction().equals("directAudioVideoCallAnswerRessuccess") && intent.getStringExtra("callid").equals(callId)) {

                    // Call answered successfully. Add to call log as incoming.
                    Cursor c = CallLogDatabase.getContactByNumber(remoteNumber);
                    String contactname="";
                    if(c.getCount()>0){
                        c.moveToNext();
                        contactname=c.getString(c.getColumnIndexOrThrow("contact_name"));
                    }
                    c.close();
                    contactname=(contactname.equals("")?"Unknown":contactname);
                    callStartTime=AppConfig.clock.currentTime();
                    CallLogDatabase.insertCallLog(contactname,remoteNumber,"INCOMING VIDEO CALL",callStartTime,"0","",callId);


                } else if (intent.getAction().equals("directAudioVideoCallEndReq") && intent.getStringExtra("callid").equals(callId)) {
                    if(callId.equals(intent.getStringExtra("callid"))){
                        ArrayList<String> numbers = new ArrayList<String>();
                        endCall(CSEvents.CSCALL_CALLENDED, numbers);
                    }
                } else if (intent.getAction().equals("sendIceCandidatesInDirectAVCallReqsuccess") && intent.getStringExtra("callid").equals(callId)) {

                    // The server has acknowledged this call's candidates, so the remote candidates
                    // queued for this call are now applied.
                    addPendingCandidates();
                } else if(intent.getAction().equals(CSEvents.CSCLIENT_LOGIN_RESPONSE)){
                    // After a successful login, every candidate queued while logged out is sent in
                    // one batch, raw lines alongside their JSON forms. Nothing is sent if
                    // pendingCandidates is empty, even when pendingIceMessages is not.
                    if(intent.getStringExtra("RESULT").equals("success")){
                        loggedIn = true;
                        List<String> candidatesToSend = new ArrayList<String>();
                        List<String> iceMessagesToSend = new ArrayList<String>();
                        // The peer connection thread adds to these lists in onIceCandidate, which
                        // holds the same lock.
                        synchronized (CallSession.this) {
                            if (!pendingCandidates.isEmpty()) {

                                while (!pendingCandidates.isEmpty()) {
                                    candidatesToSend.add(pendingCandidates.getFirst());
                                    pendingCandidates.removeFirst();
                                }
                            }
                            if (!pendingIceMessages.isEmpty()) {

                                while (!pendingIceMessages.isEmpty()) {
                                    iceMessagesToSend.add(pendingIceMessages.getFirst());
                                    pendingIceMessages.removeFirst();
                                }
                            }
                        }

                        if(!candidatesToSend.isEmpty()) {
                            AppConfig.logger.info("Yes candidates sent after switching");
                            if (incomingCall) {
                                callSignaler.sendIceCandidates(remoteNumber, candidatesToSend, 0, String.valueOf(callId), iceMessagesToSend);

                            } else {
                                callSignaler.sendIceCandidates(incomingNumber, candidatesToSend, 0, String.valueOf(callId), iceMessagesToSend);
                            }
                            candidatesToSend.clear();

                            candidatesToSend.clear();
                        }

                    }
                }



            } catch (Exception e) {
            }

        }
    }

    /**
     * Scans the shared AppConfig.incallCandidates list for records of this callId and adds each
     * one to the peer connection. Records of other calls are left in place.
     */
    public void addPendingCandidates(){

        try{
            if(!AppConfig.incallCandidates.isEmpty()){
                List<IceCandidateRecord> toRemove = new ArrayList<IceCandidateRecord>();

                AppConfig.logger.info("CoreApis.incallicecandidates.size()"+AppConfig.incallCandidates.size());
                for(int i=0;i<AppConfig.incallCandidates.size();i++){
                    IceCandidateRecord icr = AppConfig.incallCandidates.get(i);

                    AppConfig.logger.info("CoreApis.incallicecandidates my callid:"+callId);
                    AppConfig.logger.info("CoreApis.incallicecandidates my ice callid:"+icr.getCallId());
                    AppConfig.logger.info("CoreApis.incallicecandidates my ice candidate:"+icr.getCandidate());
                    // Each matching record is later removed, whether or not it parsed or was
                    // added. A failure is only printed.
                    if(icr.getCallId().equals(callId)==true){
                        AppConfig.logger.info("adding candidate:" + icr.getCandidate());
                        try {

                            AppConfig.logger.info("candidate being receieved:" + icr.getCandidate());
                            // The stored text holds an "ice" field whose value is parsed again as
                            // JSON to reach "candidate". For example,
                            // {"ice":"{\"candidate\":\"candidate:1 1 udp ...\"}"} yields
                            // "candidate:1 1 udp ...". sdpMid is passed as "" and the line index
                            // as 0.
                            JSONObject message = new JSONObject(icr.getCandidate());
                            String iceText = message.getString("ice");
                            AppConfig.logger.info("finalcandidate str1:" + iceText);
                            JSONObject ice = new JSONObject(iceText);
                            String finalcandidate = ice.getString("candidate");
                            AppConfig.logger.info("finalcandidate:" + finalcandidate);
                            peerClient.addRemoteIceCandidate(new IceCandidate("", 0, finalcandidate));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Matches are collected first and removed after the loop, because removing
                        // by index during the loop would skip the following record.
                        toRemove.add(AppConfig.incallCandidates.get(i));
                    }
                }

                AppConfig.logger.info("removing candidate size:"+toRemove.size());
                // remove drops the first element equal to each collected record.
                for(IceCandidateRecord rem:toRemove){
                    AppConfig.incallCandidates.remove(rem);
                }
                toRemove.clear();
                AppConfig.logger.info("CoreApis.incallicecandidates.size() here:"+AppConfig.incallCandidates.size());
            }

        } catch(Exception e){

        }
    }

    /// Event handlers


    public void onNetworkError(String event){
        // Only the network-error event is logged. Any other value passed in, including the
        // call-start success action, has no effect.
        try{
            if(event.equals(CSEvents.CSCLIENT_NETWORKERROR)){
                AppConfig.logger.info("CSCLIENT_NETWORKERROR receieved");
            }
        } catch(Exception e){

        }
    }

    /**
     * Does nothing before the background thread has created peerClient.
     */
    public void sendDtmfTone(String digit,int toneduration,int pause){
        try{
            if(peerClient!=null) {
                peerClient.sendDTMF(digit, toneduration, pause);
            }

        } catch(Exception e){
            AppLogger.logError(e);
        }

    }

    /**
     * Each cleanup stage has its own try block, so a failure in one stage, such as a null
     * peerClient, does not skip the later stages. Only hangUp passes "UserTerminated", and only
     * that reason closes the connection with true.
     */
    public void endCall(String reason,List<String> parameters) {
        try {
            AppLogger.logCallEnd();
            // Audio mode is returned to normal before the route flags are cleared. speakerOn is
            // static, so clearing it affects every session.
            if(audioManager!=null){
                audioManager.setAudioMode(AudioManager.MODE_NORMAL);
                audioManager.stop();
            }


            speakerOn = false;
            bluetoothActive=false;
        } catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            AppConfig.logger.info("Yes closing reason:" + reason);
            if(reason.equals("UserTerminated")){
                peerClient.close(callId,true);
            } else
            {
                peerClient.close(callId,false);
            }
        }catch(Exception ex){

        }

        try{
            // Timers are cancelled after the receiver is removed, so no pending task can call
            // endCall a second time for this session.
            LocalBroadcastManager.getInstance(CACommonService.appContext).unregisterReceiver(callEventReceiver);
            noAnswerHandler.removeCallbacks(noAnswerTask);
            noMediaHandler.removeCallbacks(noMediaTask);
            candidateHandler.removeCallbacks(candidateTimerTask);
        }catch(Exception e){

        }


        try {

            long callEndTime = AppConfig.clock.currentTime();
            // The clock difference is divided by 1000 and truncated to whole seconds. For example,
            // a start at 10000, an answer at 15000 and an end at 75000 give 65 from the start, or
            // 60 from the answer for a connected call.
            String diff = String.valueOf((callEndTime - callStartTime) / 1000);

            AppConfig.logger.info("difference in sec duration:" + diff);
            AppConfig.logger.info("destinationnumbettocall:" + remoteNumber);

            // A call ended by the peer gets duration 0 unless it was connected, in which case the
            // duration runs from callAnswerTime.
            if (reason.equals(CSEvents.CSCALL_CALLENDED)) {
                if (callConnected == false) {
                    CallLogDatabase.updateCallLog(callStartTime, "calllog_duration", "0");
                } else {
                    // This uses callAnswerTime, not callStartTime, so ringing time is not counted.
                    diff = String.valueOf((callEndTime - callAnswerTime) / 1000);
                    CallLogDatabase.updateCallLog(callStartTime, "calllog_duration", diff);
                }
            } else if (reason.equals(CSEvents.CSCALL_NOANSWER)) {
                CallLogDatabase.updateCallLog(callStartTime, "calllog_duration", "0");

                Intent i = new Intent(CSEvents.CSCALL_NOANSWER);
                i.putExtra("callid", callId);
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(i);
            } else if (reason.equals("UserTerminated")) {

                // A connected call records the time since the answer. An unconnected one takes one
                // of the branches below, chosen by direction.
                if (callConnected == true) {
                    diff = String.valueOf((callEndTime - callAnswerTime) / 1000);
                    CallLogDatabase.updateCallLog(callStartTime, "calllog_duration", diff);

                } else {

                    if (incomingCall == true) {
                        CallLogDatabase.updateCallLog(callStartTime, "calllog_duration", "0");
                    } else {
                        // In this branch parameters must hold a number at index 0 and a call id at
                        // index 1, as hangUp supplies. A new "INCOMING VIDEO CALL" row is written
                        // under a fresh callStartTime, and listeners are told that the call log
                        // changed.
                        callStartTime=AppConfig.clock.currentTime();
                        Cursor c = CallLogDatabase.getContactByNumber(parameters.get(0));
                        String contactname="";
                        if(c.getCount()>0){
                            c.moveToNext();
                            contactname=c.getString(c.getColumnIndexOrThrow("contact_name"));
                        }
                        c.close();
                        contactname=(contactname.equals("")?"Unknown":contactname);
                        CallLogDatabase.insertCallLog(contactname,parameters.get(0),"INCOMING VIDEO CALL",callStartTime,"0","",parameters.get(1));

                        Intent i = new Intent(CSEvents.CSCALL_CALLLOGUPDATED);
                        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(i);

                    }
                }

            } else if (reason.equals(CSEvents.CSCALL_NOMEDIA)) {
                if (callConnected == true) {
                    diff = String.valueOf((callEndTime - callAnswerTime) / 1000);
                    CallLogDatabase.updateCallLog(callStartTime, "calllog_duration", diff);

                } else {
                    CallLogDatabase.updateCallLog(callStartTime, "calllog_duration", "0");
                }
                Intent i = new Intent(CSEvents.CSCALL_NOMEDIA);
                i.putExtra("callid", callId);
                LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(i);


            }
            // The renderers are released before eglBase because they were initialised with its
            // context. An exception at any step here skips the remaining releases and stopping the
            // recording.
            remoteRenderer.release();
            localRenderer.release();
            eglBase.release();
            if (recordingEnabled == true) {
                peerClient.stopRecording(callId);
            }

        } catch(Exception ex){
        }
    }


    /**
     * Needs both peerClient and audioManager, so it has no effect before the background thread has
     * built the connection.
     */
    public void toggleBluetooth(boolean useBluetooth) {
        try {
            if (peerClient != null && audioManager != null) {
                AppConfig.logger.info("AppRTCAudioManager toggleSpeaker: toggle:" + useBluetooth);
                if (useBluetooth) {
                    bluetoothActive = true;
                    audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.BLUETOOTH);
                } else {
                    // Turning Bluetooth off returns to the speaker if it was chosen. Otherwise it
                    // tries a wired headset, then the earpiece, and changes nothing if none is
                    // present.
                    bluetoothActive = false;
                    if (speakerOn) {
                        audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                    } else if (audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.WIRED_HEADSET)) {
                        audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
                    } else if (audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.EARPIECE)) {
                        audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }


    /**
     * Switching the speaker off tries Bluetooth, then a wired headset, then the earpiece.
     * bluetoothActive is not updated here.
     */
    public void setSpeakerphone(boolean useSpeaker) {
        try {
            if (peerClient != null) {
                if (audioManager != null) {
                    if (useSpeaker == true) {
                        speakerOn = true;
                        audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                    } else {
                        speakerOn = false;
                        if (audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
                            audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.BLUETOOTH);
                        } else if (audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.WIRED_HEADSET)) {
                            audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
                        } else if (audioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.EARPIECE)) {
                            audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                        }
                    }
                }
            }
        } catch (Exception e){
            AppLogger.logError(e);
        }
    }


    /**
     * With holduse false the value is the user's choice and is remembered in audioEnabled. With
     * holduse true, false mutes, and true restores the remembered choice. For example, a user who
     * muted, then held and resumed, stays muted.
     */
    public void setAudioEnabled(boolean audio,boolean holduse) {
        try {
            if (peerClient != null) {
                if(holduse==false){
                    audioEnabled=audio;
                } else{
                    if(audio==false){

                    } else{
                        audio=audioEnabled;
                    }
                }
                peerClient.setAudioEnabled(audio);
            }

        } catch(Exception e){
            AppLogger.logError(e);
        }
    }
    /**
     * Like setAudioEnabled: without holduse the choice is saved in videoEnabled. When resuming
     * from hold, the saved choice is passed as the first argument while the third carries the
     * requested value.
     */
    public void setVideoEnabled(boolean video,boolean holduse) {
        try {
            if (peerClient != null) {
                if(holduse==false){
                    videoEnabled=video;
                    peerClient.setVideoEnabled1(video,false,video);
                } else{
                    if(video==false){

                        peerClient.setVideoEnabled1(video,true,video);
                    } else{
                        peerClient.setVideoEnabled1(videoEnabled,true,video);
                    }

                }

            }

        } catch(Exception e){
            AppLogger.logError(e);
        }
    }

    /**
     * For incomingCall true, signalling uses this session's number and call id and ignores the
     * arguments. Otherwise the given number replaces remoteNumber and the given callId is used.
     * Returns false only if something before endCall throws, since endCall catches its own errors.
     */
    public boolean hangUp(String remoteNumber,String callId,int causeCode,String causedBy)  {
        try{
            List<String> parameters = new ArrayList<String>();
            if(incomingCall){
                callSignaler.sendCallEnd(this.remoteNumber,2,this.callId,AppConfig.clock.currentTime(),causeCode,causedBy,accountId,accountToken);
            } else{
                this.remoteNumber=remoteNumber;
                callSignaler.sendCallEnd(remoteNumber,2,callId,AppConfig.clock.currentTime(),causeCode,causedBy,accountId,accountToken);
            }
            // The number and call id are passed for endCall's "UserTerminated" branch, which reads
            // index 0 and 1 when it writes a new call log row.
            parameters.add(this.remoteNumber);
            parameters.add(callId);
            endCall("UserTerminated", parameters);
            return true;
        } catch(Exception e){
            return false;
        }


    }

    ///// PeerConnection Events

    @Override
    public void onLocalDescription(SessionDescription sdp) {
        // Called for both the offer and the answer, since each path in startCall creates one local
        // description.
        try {
            localSdp = sdp.description;
            AppConfig.logger.info("local sdp created\n");
            // Only an exact match of that opus fmtp line for payload 111 is rewritten. The
            // replacement adds its parameters and the ptime and maxptime lines. If the generated
            // SDP words it differently, nothing changes.
            localSdp = localSdp.replace("a=fmtp:111 minptime=10;useinbandfec=1", "a=fmtp:111 maxplaybackrate=8000; sprop-maxcapturerate=8000;maxaveragebitrate=8000; stereo=1; sprop-stereo=1; useinbandfec=1; usedtx=1\na=ptime:60\na=maxptime:120");

            // When no preferred audio codec is stored, or opus is stored, any remaining ptime of
            // 80 is lowered to 60. Other codecs leave the SDP as rewritten above.
            String preferedaudiocodec = CallLogDatabase.getSetting("setings_preferred_audio_codec");
            if ((preferedaudiocodec != null && preferedaudiocodec.equals("") == false) && preferedaudiocodec.equals(CSConstants.PreferredAudioCodec.opus.name()) == false) {
                AppConfig.logger.info("not removing ptime for other codecs except opus");
            } else {
                AppConfig.logger.info("removing ptime for opus which is 80");
                localSdp = localSdp.replace("a=ptime:80", "a=ptime:60");
            }
            // The offer path signals remoteNumber with the current time. The answering path
            // signals the static incomingNumber with callAnswerTime.
            if (incomingCall == true) {
                AppConfig.logger.info("number to dial:" + remoteNumber);
                AppConfig.logger.info("mycallid:" + callId);
                callSignaler.sendOffer(remoteNumber, 2, callId, localSdp, true, AppConfig.clock.currentTime(), recordingEnabled, accountId, accountToken);
            } else {

                callSignaler.sendIncomingOffer(incomingNumber, 2, callId, localSdp, callAnswerTime, recordingEnabled, accountId, accountToken);
            }
        } catch(Exception e){
            AppLogger.logError(e);
        }
    }

    /**
     * Synchronized on this session. The login branch of CallEventReceiver drains the same queues
     * under the same lock.
     */
    @Override
    public synchronized void onIceCandidate(IceCandidate candidate) {
        try {
            AppConfig.logger.info("onIceCandidate:" + candidate.toString());
            // Only server-reflexive, relay and peer-reflexive candidates are signalled, judged by
            // substrings of toString. Host candidates are dropped.
            if((candidate.toString().contains("srflx")==true)||(candidate.toString().contains("relay")==true)||candidate.toString().contains("prflx")==true) {

                String str = candidate.toString();
                // sdpMid and sdpMLineIndex are taken by position from the colon-split text, a
                // missing position stored as an empty string. The server address has colons of
                // its own and comes from the candidate's serverUrl.
                String[] prasedText = str.split(":");
                String finalcandidate = candidate.sdp.trim();

                AppConfig.logger.info("candidate being sent:" + finalcandidate);
                CallLogSender sender = new CallLogSender();
                // The raw line and its JSON form are queued in the same call, which keeps the two
                // queues in step for the drains that follow.
                pendingCandidates.add(finalcandidate);


                JSONObject ice = new JSONObject();
                ice.put("candidate", finalcandidate);
                try {
                    // The position values stay strings. For example, a text starting "audio:0:"
                    // gives sdpMid "audio" and sdpMLineIndex "0".
                    ice.put("sdpMid", prasedText[0]);
                } catch (Exception e) {
                    ice.put("sdpMid", "");
                }
                try {
                    ice.put("sdpMLineIndex", prasedText[1]);
                } catch (Exception e) {
                    ice.put("sdpMLineIndex", "");
                }
                try {
                    ice.put("serverUrl", candidate.serverUrl);
                } catch (Exception e) {
                    ice.put("serverUrl", "");
                }
                JSONObject icecandidate = new JSONObject();
                icecandidate.put("ice", ice);
                String mymsg = icecandidate.toString();
                AppConfig.logger.info("MEssage:" + mymsg);
                pendingIceMessages.add(mymsg);


                // On the answering path, the first signalled local candidate also flushes the
                // queued remote candidates once. It races with candidateTimerTask, and
                // candidatesFlushed lets whichever runs first win.
                if (!incomingCall) {
                    if (!finalcandidate.contains("typ relay")) {
                        AppConfig.logger.info("being sent test waiting for relay candidate");
                    }

                    if (!candidatesFlushed) {
                        candidatesFlushed = true;
                        AppConfig.logger.info("being sent setting candidates from callback");
                        addPendingCandidates();
                    }
                }


                // When the stored login status is "1", both queues are drained in order and sent
                // in one message. Otherwise they wait for the login-response branch of
                // CallEventReceiver.
                if (CallLogDatabase.getSetting("setings_loginstatus").equals("1")) {
                    List<String> candidatesToSend = new ArrayList<String>();
                    if (!pendingCandidates.isEmpty()) {

                        while (!pendingCandidates.isEmpty()) {
                            candidatesToSend.add(pendingCandidates.getFirst());
                            pendingCandidates.removeFirst();
                        }
                    }
                    List<String> iceMessagesToSend = new ArrayList<String>();
                    if (!pendingIceMessages.isEmpty()) {

                        while (!pendingIceMessages.isEmpty()) {
                            iceMessagesToSend.add(pendingIceMessages.getFirst());
                            pendingIceMessages.removeFirst();
                        }
                    }
                    if (incomingCall) {
                        sender.sendIceCandidates(remoteNumber, candidatesToSend, 0, String.valueOf(callId), iceMessagesToSend);

                    } else {
                        sender.sendIceCandidates(incomingNumber, candidatesToSend, 0, String.valueOf(callId), iceMessagesToSend);
                    }
                    candidatesToSend.clear();

                    iceMessagesToSend.clear();
                } else {
                    // Only the first held-back candidate of an outage is logged, because loggedIn
                    // stays false until a successful login response.
                    if (loggedIn) {
                        loggedIn = false;
                        AppLogger.logCandidateWait();
                    }
                }

            }
        } catch(Exception e){
            AppLogger.logError(e);
        }

    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        AppConfig.logger.info("Ice candidate removed");
    }

    @Override
    public void onIceConnected() {
        AppConfig.logger.info("onIceConnected");
        mediaDisconnected=false;
        // Media recovered, so a pending no-media end is cancelled and listeners are told the media
        // connected.
        noMediaHandler.removeCallbacks(noMediaTask);
        Intent i = new Intent(CSEvents.CSCALL_MEDIACONNECTED);
        i.putExtra("callid",callId);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(i);


    }

    @Override
    public void onIceDisconnected() {
        mediaDisconnected=true;
        // The call is ended as NoMedia 30 s from now unless onIceConnected cancels it first.
        noMediaHandler.postDelayed(noMediaTask,30000);
        Intent i = new Intent(CSEvents.CSCALL_MEDIADISCONNECTED);
        i.putExtra("callid",callId);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(i);


    }

    @Override
    public void onPeerConnectionClosed() {

    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {

    }

    @Override
    public void onPeerConnectionError(String description) {
        AppConfig.logger.info("onIceConnection failure");
        // Skipped when a disconnect was already reported, so an error right after a disconnect
        // does not schedule a second no-media end.
        if(!mediaDisconnected){
            noMediaHandler.postDelayed(noMediaTask,30000);
            Intent i = new Intent(CSEvents.CSCALL_MEDIADISCONNECTED);
            i.putExtra("callid",callId);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(i);

        }

    }

    /**
     * Returns null, with no capturer, when the stored resultCode is not RESULT_OK or when
     * construction throws. The projection callback only logs when capture stops.
     */
    @TargetApi(21)
    public final VideoCapturer createScreenCapturer() {

        try {

            if (resultCode != android.app.Activity.RESULT_OK) {
                AppConfig.logger.info("User didn't give permission to capture the screen.");
                return null;
            }
            return new ScreenCapturerAndroid(
                    captureIntent, new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    AppConfig.logger.info("User revoked permission to capture the screen.");
                }
            });
        } catch(Exception e){
            AppLogger.logError(e);
        }
        return null;
    }


    /**
     * Applies the peer's answer to the local offer. If peerClient is still null, the exception is
     * swallowed and none of the following state changes happen.
     */
    public void onRemoteAnswer(String sdpresponse){
        try {
            AppConfig.logger.info("remote sdp created1\n");
            AppConfig.logger.info(sdpresponse.toString());

            SessionDescription sessionDescription1 = new SessionDescription(SessionDescription.Type.ANSWER, sdpresponse);

            peerClient.setRemoteDescription(sessionDescription1);
            // The answer stops the no-answer countdown. From here the call counts as connected,
            // which endCall uses to choose its duration branch.
            noAnswerHandler.removeCallbacks(noAnswerTask);
            callConnected=true;

            // Duration now counts from the answer, so the ringing time before it is excluded.
            callAnswerTime=AppConfig.clock.currentTime();
            Intent i=new Intent(CSEvents.CSCALL_CALLANSWERED);
            i.putExtra("callid",callId);
            LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(i);

        } catch(Exception e){

        }
    }


    /**
     * Real metrics give the full physical display size, without subtracting areas used by system
     * decorations.
     */
    @TargetApi(17)
    public final DisplayMetrics getRealDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) CACommonService.appContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        d.getRealMetrics(displayMetrics);
        return displayMetrics;
    }

}
