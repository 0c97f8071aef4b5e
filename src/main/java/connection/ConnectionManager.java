package connection;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ca.Utils.CSEvents;
import com.calbelia.services.CACommonService;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.transfer.AppLogger;
import config.AppConfig;
import database.CallLogDatabase;

/**
 * The SDK's one channel to the chat server: a TCP connection carrying JSON frames, one a line (the
 * format is described at the top of the stand-in server, stubs/server/stubs/server/StandInServer.java).
 * Every instance works on the same shared connection. Opening and writing run in order on one
 * worker thread, so callers on the main thread never wait on the network; frames read from the
 * server go to AppLogger.onFrame on the reader thread.
 *
 * Opening sends "init" with the stored app details and, while the stored login status is 1, "login"
 * with the stored credentials, so a reconnect restores the session without the app's help. Those
 * replies are broadcast only when CSClient asked for them (see announce).
 */
public class ConnectionManager {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final ScheduledExecutorService retry = Executors.newSingleThreadScheduledExecutor();
    private static volatile Socket socket = null;
    private static volatile Writer writer = null;

    /**
     * One entry per init and login frame written, in order: true when its reply is to be
     * broadcast. The server answers in the order it was sent, so the head matches the next reply.
     */
    public static final ConcurrentLinkedQueue<Boolean> initAnnounce = new ConcurrentLinkedQueue<Boolean>();
    public static final ConcurrentLinkedQueue<Boolean> loginAnnounce = new ConcurrentLinkedQueue<Boolean>();

    /**
     * Opens the connection when the SDK has been initialised and none is open.
     */
    public void connect() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    /**
     * Closes the connection. The session is not logged out: the login status stays, and the next
     * connect logs in again.
     */
    public void disconnect() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    public static boolean isConnected() {
        return socket != null;
    }

    /**
     * Queues a frame, opening the connection first when needed. False when the SDK has no app
     * details stored (not initialised), so nothing can be sent.
     */
    public static boolean send(final JSONObject frame) {
        if (CallLogDatabase.getSetting("setings_appid").equals("")) {
            return false;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (open()) {
                    write(frame);
                }
            }
        });
        return true;
    }

    /**
     * Drops any open connection and opens a new one for the app details just stored, announcing
     * the init reply. Used by CSClient.initialize.
     */
    public static void reopen() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                close();
                initAnnounce.clear();
                loginAnnounce.clear();
                open(true);
            }
        });
    }

    /**
     * Queues a login frame whose reply is broadcast. Used by CSClient.login.
     */
    public static void login(final JSONObject frame) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (open()) {
                    loginAnnounce.add(true);
                    write(frame);
                }
            }
        });
    }

    /**
     * Queues the frame, then closes the connection. Used by CSClient.reset.
     */
    public static void sendAndClose(final JSONObject frame) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (socket != null) {
                    write(frame);
                }
                close();
            }
        });
    }

    private static boolean open() {
        return open(false);
    }

    private static boolean open(boolean announceInit) {
        if (socket != null) {
            return true;
        }
        String appId = CallLogDatabase.getSetting("setings_appid");
        if (appId.equals("")) {
            return false;
        }
        String host = CallLogDatabase.getSetting("setings_serverhost");
        int port = CallLogDatabase.getIntPref("setings_serverport");
        try {
            final Socket newSocket = new Socket();
            newSocket.connect(new InetSocketAddress(host, port), 5000);
            socket = newSocket;
            writer = new OutputStreamWriter(newSocket.getOutputStream(), StandardCharsets.UTF_8);
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read(newSocket);
                }
            }, "CSClient reader");
            reader.setDaemon(true);
            reader.start();
            AppConfig.logger.info("Connection: connected to " + host + ":" + port);

            JSONObject init = new JSONObject();
            init.put("op", "init");
            init.put("appname", CallLogDatabase.getSetting("setings_appname"));
            init.put("appid", appId);
            initAnnounce.add(announceInit);
            write(init);

            // A stored session is restored quietly.
            if (CallLogDatabase.getSetting("setings_loginstatus").equals("1")) {
                JSONObject login = new JSONObject();
                login.put("op", "login");
                login.put("user", CallLogDatabase.getSetting("setings_phoneNumber"));
                login.put("password", CallLogDatabase.getSetting("setings_randomid"));
                loginAnnounce.add(false);
                write(login);
            }
            return socket != null;
        } catch (Exception e) {
            AppLogger.logException(e);
            close();
            sendNetworkError();
            return false;
        }
    }

    private static void write(JSONObject frame) {
        if (writer == null) return;
        try {
            writer.write(frame.toString());
            writer.write('\n');
            writer.flush();
        } catch (IOException e) {
            AppLogger.logException(e);
            close();
            sendNetworkError();
        }
    }

    private static void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppConfig.logger.info("Connection: closed");
        }
        socket = null;
        writer = null;
    }

    private static void read(Socket from) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(from.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().equals("")) continue;
                try {
                    AppLogger.onFrame(new JSONObject(line));
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        } catch (IOException e) {
            // closed here or by the server
        }
        // A connection that ends without being closed here was lost: while the app is in the
        // foreground or a call runs, it is opened again (and logged in) until that succeeds.
        if (socket == from) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    // A connection opened meanwhile (CSClient.initialize) stays open.
                    if (socket == from) {
                        close();
                    }
                }
            });
            sendNetworkError();
            reopenLater();
        }
    }

    private static void reopenLater() {
        retry.schedule(new Runnable() {
            @Override
            public void run() {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (socket == null && (AppConfig.appForegroundStatus || AppConfig.callsCount > 0) && !open()) {
                            reopenLater();
                        }
                    }
                });
            }
        }, 3, TimeUnit.SECONDS);
    }

    public static void sendNetworkError() {
        if (CACommonService.appContext == null) return;
        Intent intent = new Intent(CSEvents.CSCLIENT_NETWORKERROR);
        LocalBroadcastManager.getInstance(CACommonService.appContext).sendBroadcast(intent);
    }
}
