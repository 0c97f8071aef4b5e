// Stand-in for net.gotev:sipservice's SipService (the PJSIP-based SIP stack, not served).
package net.gotev.sipservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for net.gotev:sipservice's SipService, the PJSIP-based SIP stack (not served). The
 * SIP server is the project's stand-in server: this service registers the account with it and
 * places, answers, declines, holds and ends calls through its HTTP API (sip/register, sip/unregister,
 * sip/call, sip/answer, sip/hangup, sip/hold, sip/dtmf, polled sip/events) at the setting
 * mosip.api.base, default http://127.0.0.1:8051/api/. The server decides: it accepts or refuses
 * the account, and rings the callee or refuses the call when the callee is not registered.
 * Outcomes are local broadcasts: ACTION_REGISTRATION {accountID, registrationStateCode},
 * ACTION_INCOMING_CALL {accountID, callID, remoteUri, isVideo}, ACTION_CALL_STATE {accountID,
 * callID, callStateCode, callStatusCode}, with PJSIP's call state numbers. No media flows.
 */
public class SipService extends Service {

    public static final String ACTION_SET_ACCOUNT = "net.gotev.sipservice.SET_ACCOUNT";
    public static final String ACTION_REGISTRATION = "net.gotev.sipservice.REGISTRATION";
    public static final String ACTION_INCOMING_CALL = "net.gotev.sipservice.INCOMING_CALL";
    public static final String ACTION_CALL_STATE = "net.gotev.sipservice.CALL_STATE";

    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_DOMAIN = "domain";

    /* PJSIP invite session states */
    public static final int CALL_STATE_CALLING = 1;
    public static final int CALL_STATE_INCOMING = 2;
    public static final int CALL_STATE_EARLY = 3;
    public static final int CALL_STATE_CONFIRMED = 5;
    public static final int CALL_STATE_DISCONNECTED = 6;

    // Call ids are slots 0 to 3, as in PJSIP's default of four calls; a freed slot is used again
    private static final int MAX_CALLS = 4;

    private static SipService instance;

    private final ExecutorService requests = Executors.newSingleThreadExecutor();
    private final Map<Integer, String> serverCallIds = new ConcurrentHashMap<>();
    private String username = "";
    private String accountId = "";
    private volatile boolean registered = false;
    private volatile boolean running = true;
    private Thread poller;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only ACTION_SET_ACCOUNT is acted on, and any other action starts nothing here, whereas
        // the library's service also handles its other command actions.
        if (intent != null && ACTION_SET_ACCOUNT.equals(intent.getAction())) {
            final String user = intent.getStringExtra(PARAM_USERNAME);
            final String password = intent.getStringExtra(PARAM_PASSWORD);
            final String domain = intent.getStringExtra(PARAM_DOMAIN);
            requests.execute(new Runnable() {
                @Override
                public void run() {
                    register(user, password, domain);
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        if (instance == this) {
            instance = null;
        }
        final String user = username;
        final boolean wasRegistered = registered;
        registered = false;
        requests.execute(new Runnable() {
            @Override
            public void run() {
                if (wasRegistered) {
                    request("sip/unregister", "user", user);
                }
            }
        });
        requests.shutdown();
        if (poller != null) {
            poller.interrupt();
        }
        broadcastRegistration(0);
        super.onDestroy();
    }

    /**
     * Returns the new call's id, or -1 when the service is not running, not registered or has no
     * free call slot. The call's progress follows as ACTION_CALL_STATE broadcasts.
     */
    public static int makeCall(final String number, final boolean isVideo) {
        final SipService service = instance;
        if (service == null || !service.registered) {
            return -1;
        }
        final int callId = service.allocateCallId("");
        if (callId < 0) {
            return -1;
        }
        service.requests.execute(new Runnable() {
            @Override
            public void run() {
                service.broadcastCallState(callId, CALL_STATE_CALLING, 0);
                JSONObject reply = service.request("sip/call", "user", service.username, "to", number, "video", isVideo ? "1" : "0");
                // 408 stands for any failure to reach the server, since request returns it then; a
                // real SIP stack reports 408 only when a SIP transaction times out.
                int code = reply.optInt("code", 408);
                if (code < 300 && reply.has("call")) {
                    service.serverCallIds.put(callId, reply.optString("call"));
                    // EARLY follows as soon as the server accepts sip/call, with the HTTP status
                    // as the status code; in PJSIP a call turns EARLY only on a provisional
                    // response from the far end.
                    service.broadcastCallState(callId, CALL_STATE_EARLY, code);
                } else {
                    service.serverCallIds.remove(callId);
                    service.broadcastCallState(callId, CALL_STATE_DISCONNECTED, code);
                }
            }
        });
        return callId;
    }

    public static void acceptIncomingCall(int callId) {
        callRequest(callId, "sip/answer");
    }

    public static void hangUpCall(int callId) {
        callRequest(callId, "sip/hangup");
    }

    /**
     * Declines an incoming call with 486 Busy Here, as SipServiceCommand.declineIncomingCall.
     */
    public static void declineIncomingCall(int callId) {
        callRequest(callId, "sip/hangup", "busy", "1");
    }

    public static void setCallHold(int callId, boolean hold) {
        callRequest(callId, "sip/hold", "hold", hold ? "1" : "0");
    }

    public static void sendDTMF(int callId, String digits) {
        callRequest(callId, "sip/dtmf", "digits", digits);
    }

    /**
     * The server's reply carries the call's new state; hanging up ends the call here at once.
     */
    private static void callRequest(final int callId, final String path, final String... params) {
        final SipService service = instance;
        if (service == null) {
            return;
        }
        service.requests.execute(new Runnable() {
            @Override
            public void run() {
                String serverCallId = service.serverCallIds.get(callId);
                if (serverCallId == null || serverCallId.equals("")) {
                    return;
                }
                String[] fields = new String[params.length + 4];
                fields[0] = "user";
                fields[1] = service.username;
                fields[2] = "call";
                fields[3] = serverCallId;
                System.arraycopy(params, 0, fields, 4, params.length);
                JSONObject reply = service.request(path, fields);
                // Hanging up reports DISCONNECTED with 200 at once, whatever the server replied;
                // PJSIP reports the end through its call-state callback once the session ends.
                if (path.equals("sip/hangup")) {
                    service.serverCallIds.remove(callId);
                    service.broadcastCallState(callId, CALL_STATE_DISCONNECTED, 200);
                } else if (reply.has("state")) {
                    service.broadcastCallState(callId, reply.optInt("state"), reply.optInt("code"));
                }
            }
        });
    }

    /**
     * The lowest free slot, now held for the given server call id; -1 when all are in use.
     */
    private synchronized int allocateCallId(String serverCallId) {
        for (int callId = 0; callId < MAX_CALLS; callId++) {
            if (!serverCallIds.containsKey(callId)) {
                serverCallIds.put(callId, serverCallId);
                return callId;
            }
        }
        return -1;
    }

    private void register(String user, String password, String domain) {
        JSONObject reply = request("sip/register", "user", user, "password", password, "domain", domain);
        int code = reply.optInt("code", 408);
        username = user;
        accountId = "sip:" + user + "@" + domain;
        registered = code == 200;
        broadcastRegistration(code);
        if (registered && poller == null) {
            poller = new Thread(new Runnable() {
                @Override
                public void run() {
                    pollEvents();
                }
            });
            poller.start();
        }
    }

    /**
     * Fetches the account's pending events from the server once a second while running:
     * {"events":[{"type":"incoming","call","from","video"} | {"type":"state","call","state","code"}]}.
     */
    private void pollEvents() {
        while (running) {
            try {
                if (registered) {
                    JSONArray events = request("sip/events", "user", username).optJSONArray("events");
                    for (int i = 0; events != null && i < events.length(); i++) {
                        handleEvent(events.getJSONObject(i));
                    }
                }
                // Incoming calls and remote state changes therefore reach the app up to about a
                // second late, plus the request time, while a SIP stack handles them as the server
                // sends them.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handleEvent(JSONObject event) {
        String serverCallId = event.optString("call");
        if (event.optString("type").equals("incoming")) {
            int callId = allocateCallId(serverCallId);
            if (callId < 0) {
                // No free slot: the caller gets busy
                request("sip/hangup", "user", username, "call", serverCallId, "busy", "1");
                return;
            }
            Intent intent = new Intent(ACTION_INCOMING_CALL);
            intent.putExtra("accountID", accountId);
            intent.putExtra("callID", callId);
            intent.putExtra("remoteUri", event.optString("from"));
            intent.putExtra("isVideo", event.optBoolean("video"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return;
        }
        for (Map.Entry<Integer, String> entry : serverCallIds.entrySet()) {
            if (entry.getValue().equals(serverCallId)) {
                int state = event.optInt("state");
                if (state == CALL_STATE_DISCONNECTED) {
                    serverCallIds.remove(entry.getKey());
                }
                broadcastCallState(entry.getKey(), state, event.optInt("code"));
                return;
            }
        }
    }

    private void broadcastRegistration(int code) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra("accountID", accountId);
        intent.putExtra("registrationStateCode", code);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastCallState(int callId, int state, int status) {
        Intent intent = new Intent(ACTION_CALL_STATE);
        intent.putExtra("accountID", accountId);
        intent.putExtra("callID", callId);
        intent.putExtra("callStateCode", state);
        intent.putExtra("callStatusCode", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * POSTs the form fields (name, value pairs) and returns the JSON reply; {"code":408} when the
     * server cannot be reached. A refusal's status is the reply's code when it has none.
     */
    private JSONObject request(String path, String... fields) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
            String base = System.getProperty("mosip.api.base", "http://127.0.0.1:8051/api/");
            connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder body = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
                reader.close();
            }
            JSONObject reply = body.length() > 0 ? new JSONObject(body.toString()) : new JSONObject();
            if (!reply.has("code")) {
                reply.put("code", status);
            }
            return reply;
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject reply = new JSONObject();
            try {
                reply.put("code", 408);
            } catch (Exception ignored) {
            }
            return reply;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
