/*
 * Stand-in for the hosts these machines lack: the SDK's chat/call server and the provisioning and
 * push-token HTTP API. It is a small working server on this machine's loopback, started in-process
 * by tests (StandInServer.start()) or on its own, together with the object store (ObjectStore.java):
 *
 *     javac -d target/stand-in stubs/server/stubs/server/*.java
 *     java -cp target/stand-in stubs.server.StandInServer [data file]
 *
 * The accounts and the app credentials come from stubs/server/accounts.txt (its format is written
 * at its top). Everything else (login state, last-seen times, queued frames, groups, push tokens)
 * lives in memory while the server runs. It uses the JDK alone.
 *
 * ---- Chat channel: TCP 127.0.0.1:8050 ----
 * Each frame is one JSON object on one line (UTF-8, ended by '\n'); "op" names it. Addresses may
 * carry a domain ("1002@host"): the server compares the part before '@', and writes users as
 * "<extension>@<domain>" (the data file's domain without a port). Replies keep the op of
 * the request and carry "result" ("success" | "failure") and "code" (1 ok, 3 unauthorized,
 * 4 not allowed, 9 wrong op, 13 wrong app credentials).
 *
 *   client -> server                                  server -> client
 *   init     {appname, appid}                         init {result, code}
 *   login    {user, password}   (after init)          login {result, code, id, time}; then the
 *                                                     frames queued while the user was offline
 *   logout   {}                                       logout {result}
 *   contacts {numbers:[..]}                           contacts {result, appusers:[the numbers that
 *                                                     are accounts]}
 *   msg      {to, group, chatid, chattype, message,   sent {chatid, to, result, code, time}; the
 *             ...any other fields (file key, name,    recipients get the frame as sent plus
 *             mime type, caption...)}                 {from, time}, queued while offline.
 *            to "status_<id>" fans out to             group: every member but the sender and those
 *            "recipients":[..] that are accounts      who blocked the group; only members may post,
 *                                                     only admins when posting is closed.
 *   receipt  {to, chatid, status}                     relayed to `to` with from (queued)
 *   typing   {to, group, typing}                      relayed with from to the peer or the other
 *                                                     online members (not queued)
 *   presence {numbers:[..]}                           presence {result, list:[{number,
 *                                                     status "ONLINE"|"OFFLINE", lastseen}]}
 *   call     {to, callid, kind, ...signalling        relayed to `to` with from when online, and
 *             fields}                                 callsent {to, callid, kind} to the sender;
 *                                                     else callfailed {to, callid, kind, code 4}
 *   creategroup {name, desc, pic}                     creategroup {result, code, groupid, group}
 *   editgroup   {groupid, name, desc, pic,            editgroup {...}; members: groupevent
 *                picupdated}            (admin)
 *   pullgroup   {groupid}               (member)      pullgroup {result, code, groupid, group}
 *   pullgroups  {}                                    pullgroups {result, groups:[group..]}
 *   addmembers  {groupid, members:[..]} (admin)       addmembers {result, code, groupid, added, group}
 *   addadmins   {groupid, admins:[..]}  (admin)       addadmins {result, code, groupid, group}
 *   deletemember{groupid, member}       (admin)       deletemember {result, code, groupid, group}
 *   deleteadmin {groupid, admin}        (admin)       deleteadmin {result, code, groupid, group}
 *   exitgroup   {groupid}               (member)      exitgroup {result, code, groupid}
 *   blockgroup / unblockgroup {groupid} (member)      blockgroup / unblockgroup {result, code, groupid}
 *   deletegroup {groupid}               (admin)       deletegroup {result, code, groupid}
 *   allowpost   {groupid, allow}        (admin)       allowpost {result, code, groupid, group}
 * A group is {groupid, name, desc, pic, createdby, createdtime, allowpost, members:[..],
 * admins:[..], blocked (for the receiver)}. After each change the other members concerned get
 * groupevent {event "added" | "updated" | "removed" | "deleted", groupid, by, group (while they
 * are members)}, queued while offline. The last admin leaving makes the first member admin; the
 * last member leaving deletes the group.
 *
 * ---- HTTP: 127.0.0.1:8051 ----
 *   POST /api/login      form username, password -> 200 {sip_username, sip_domain, register_url,
 *                        chat_app_name, chat_app_id, chat_app_secret, chat_device_id, imlusername,
 *                        imlpassword, account_id}; refused -> 401 {"error": "..."}
 *   POST /api/sip/...    the SIP registrar and call router (SipRegistrar.java)
 *   POST /api/pushtoken  form extension, udid, token, devicetype, environment -> stored per
 *                        extension, 200 {"status":"success"}; unknown extension -> 404 {"error"}
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final int CHAT_PORT = 8050;
    public static final int HTTP_PORT = 8051;
    public static final String DEFAULT_DATA = "stubs/server/accounts.txt";

    static final int OK = 1, UNAUTHORIZED = 3, NOT_ALLOWED = 4, WRONG_OP = 9, WRONG_APP_CREDENTIALS = 13;

    static StandInServer running;

    /** Where a running server leaves its stop action for copies loaded by other class loaders. */
    static final String STOPPER = "stubs.server.StandInServer.stop";

    /**
     * Starts the server on 8050/8051 with the default data file, or returns the one running. A
     * server started from another class loader (another Robolectric sandbox) is stopped first.
     */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            Object other = System.getProperties().get(STOPPER);
            if (other instanceof Runnable) {
                ((Runnable) other).run();
            }
            running = new StandInServer(DEFAULT_DATA, CHAT_PORT, HTTP_PORT);
            System.getProperties().put(STOPPER, new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            });
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
            System.getProperties().remove(STOPPER);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? args[0] : DEFAULT_DATA, CHAT_PORT, HTTP_PORT);
        new ObjectStore().start(ObjectStore.DEFAULT_PORT);
        System.out.println("stand-in server: chat on 127.0.0.1:" + CHAT_PORT + ", HTTP on 127.0.0.1:" + HTTP_PORT
                + ", object store on 127.0.0.1:" + ObjectStore.DEFAULT_PORT);
        server.acceptor.join();
    }

    static class Account {
        String username, password, extension, imlPassword, accountId, deviceId;
    }

    static class Group {
        String id, name, desc, pic, createdBy;
        long createdTime;
        boolean allowPost = true;
        Set<String> members = new LinkedHashSet<>();
        Set<String> admins = new LinkedHashSet<>();
        Set<String> blockedBy = new HashSet<>();
    }

    class Session {
        final Socket socket;
        final Writer out;
        boolean appOk;
        String id;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void send(Map<String, Object> frame) {
            synchronized (out) {
                try {
                    out.write(Json.write(frame));
                    out.write('\n');
                    out.flush();
                } catch (IOException e) {
                    closeQuietly(socket);
                }
            }
        }
    }

    // data file
    String domain = "127.0.0.1";
    final Map<String, String[]> apps = new HashMap<>();            // app id -> {name, secret}
    final Map<String, Account> accountsByExtension = new LinkedHashMap<>();
    final Map<String, Account> accountsByUsername = new HashMap<>();
    final SipRegistrar sip = new SipRegistrar(this);

    // state
    final Map<String, Session> online = new HashMap<>();
    final Map<String, Long> lastSeen = new HashMap<>();
    final Map<String, List<Map<String, Object>>> queued = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Map<String, String>> pushTokens = new HashMap<>();
    final Set<Session> sessions = new HashSet<>();
    int groupCounter = 0;

    final ServerSocket chatSocket;
    final HttpServer http;
    final Thread acceptor;

    public StandInServer(String dataFile, int chatPort, int httpPort) throws IOException {
        load(dataFile);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        chatSocket = new ServerSocket();
        chatSocket.setReuseAddress(true);
        chatSocket.bind(new InetSocketAddress(loopback, chatPort));
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        } catch (IOException e) {
            chatSocket.close();
            throw e;
        }
        http.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleHttp(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "stand-in chat acceptor");
        acceptor.start();
    }

    void load(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\s+");
            if (f[0].equals("domain")) {
                domain = f[1];
            } else if (f[0].equals("app")) {
                apps.put(f[2], new String[]{f[1], f[3]});
            } else if (f[0].equals("account")) {
                Account a = new Account();
                a.username = f[1];
                a.password = f[2];
                a.extension = f[3];
                a.imlPassword = f[4];
                a.accountId = f[5];
                a.deviceId = f[6];
                accountsByExtension.put(a.extension, a);
                accountsByUsername.put(a.username, a);
            }
        }
    }

    void close() {
        closeQuietly(chatSocket);
        http.stop(0);
        synchronized (this) {
            for (Session s : sessions) closeQuietly(s.socket);
            sessions.clear();
        }
        try {
            acceptor.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---------------------------------------------------------------- chat channel

    void acceptLoop() {
        while (!chatSocket.isClosed()) {
            try {
                final Socket socket = chatSocket.accept();
                final Session session = new Session(socket);
                synchronized (this) {
                    sessions.add(session);
                }
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readLoop(session);
                    }
                }, "stand-in chat session");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    void readLoop(Session session) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(session.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                Map<String, Object> frame;
                try {
                    frame = Json.object(line);
                } catch (RuntimeException e) {
                    session.send(reply("error", false, WRONG_OP));
                    continue;
                }
                synchronized (this) {
                    handle(session, frame);
                }
            }
        } catch (IOException e) {
            // connection dropped
        } finally {
            synchronized (this) {
                sessions.remove(session);
                goOffline(session);
            }
            closeQuietly(session.socket);
        }
    }

    void goOffline(Session session) {
        if (session.id != null && online.get(session.id) == session) {
            online.remove(session.id);
            lastSeen.put(session.id, System.currentTimeMillis());
        }
        session.id = null;
    }

    static String bare(Object address) {
        if (address == null) return "";
        String s = address.toString().trim();
        int at = s.indexOf('@');
        return at >= 0 ? s.substring(0, at) : s;
    }

    /** A user as the clients address it: "<extension>@<domain>". */
    String addr(String user) {
        return user + "@" + domain.split(":")[0];
    }

    List<Object> addrs(Set<String> users) {
        List<Object> list = new ArrayList<>();
        for (String u : users) list.add(addr(u));
        return list;
    }

    static Map<String, Object> reply(String op, boolean success, int code) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("op", op);
        r.put("result", success ? "success" : "failure");
        r.put("code", code);
        return r;
    }

    static String str(Map<String, Object> frame, String key) {
        Object v = frame.get(key);
        return v == null ? "" : v.toString();
    }

    static List<String> strings(Map<String, Object> frame, String key) {
        List<String> list = new ArrayList<>();
        Object v = frame.get(key);
        if (v instanceof List) {
            for (Object o : (List<?>) v) list.add(o == null ? "" : o.toString());
        }
        return list;
    }

    /** Sends the frame now when the user is online, else keeps it for the next login. */
    void deliver(String user, Map<String, Object> frame) {
        Session s = online.get(user);
        if (s != null) {
            s.send(frame);
        } else {
            List<Map<String, Object>> q = queued.get(user);
            if (q == null) {
                q = new ArrayList<>();
                queued.put(user, q);
            }
            q.add(frame);
        }
    }

    void handle(Session session, Map<String, Object> frame) {
        String op = str(frame, "op");
        if (op.equals("init")) {
            String[] app = apps.get(str(frame, "appid"));
            session.appOk = app != null && app[0].equals(str(frame, "appname"));
            session.send(reply("init", session.appOk, session.appOk ? OK : WRONG_APP_CREDENTIALS));
            return;
        }
        if (!session.appOk) {
            session.send(reply(op, false, WRONG_APP_CREDENTIALS));
            return;
        }
        if (op.equals("login")) {
            login(session, frame);
            return;
        }
        if (session.id == null) {
            session.send(reply(op, false, UNAUTHORIZED));
            return;
        }
        String me = session.id;
        switch (op) {
            case "logout":
                goOffline(session);
                session.send(reply("logout", true, OK));
                break;
            case "contacts": {
                Map<String, Object> r = reply("contacts", true, OK);
                List<String> appUsers = new ArrayList<>();
                for (String n : strings(frame, "numbers")) {
                    if (accountsByExtension.containsKey(bare(n))) appUsers.add(n);
                }
                r.put("appusers", appUsers);
                session.send(r);
                break;
            }
            case "msg":
                message(session, me, frame);
                break;
            case "receipt": {
                Map<String, Object> relay = new LinkedHashMap<>(frame);
                relay.put("from", addr(me));
                if (accountsByExtension.containsKey(bare(frame.get("to")))) deliver(bare(frame.get("to")), relay);
                break;
            }
            case "typing": {
                Map<String, Object> relay = new LinkedHashMap<>(frame);
                relay.put("from", addr(me));
                List<String> to = new ArrayList<>();
                if (Boolean.TRUE.equals(frame.get("group"))) {
                    Group g = groups.get(str(frame, "to"));
                    if (g != null && g.members.contains(me)) to.addAll(g.members);
                } else {
                    to.add(bare(frame.get("to")));
                }
                for (String u : to) {
                    Session s = online.get(u);
                    if (s != null && !u.equals(me)) s.send(relay);
                }
                break;
            }
            case "presence": {
                Map<String, Object> r = reply("presence", true, OK);
                List<Object> list = new ArrayList<>();
                for (String n : strings(frame, "numbers")) {
                    Map<String, Object> p = new LinkedHashMap<>();
                    boolean isOnline = online.containsKey(bare(n));
                    p.put("number", n);
                    p.put("status", isOnline ? "ONLINE" : "OFFLINE");
                    Long seen = lastSeen.get(bare(n));
                    p.put("lastseen", isOnline ? System.currentTimeMillis() : (seen == null ? 0L : seen));
                    list.add(p);
                }
                r.put("list", list);
                session.send(r);
                break;
            }
            case "call": {
                String to = bare(frame.get("to"));
                Session s = online.get(to);
                boolean relayed = s != null && !to.equals(me);
                if (relayed) {
                    Map<String, Object> relay = new LinkedHashMap<>(frame);
                    relay.put("from", addr(me));
                    s.send(relay);
                }
                Map<String, Object> r = reply(relayed ? "callsent" : "callfailed", relayed, relayed ? OK : NOT_ALLOWED);
                r.put("to", frame.get("to"));
                r.put("callid", frame.get("callid"));
                r.put("kind", frame.get("kind"));
                session.send(r);
                break;
            }
            default:
                group(session, me, op, frame);
        }
    }

    void login(Session session, Map<String, Object> frame) {
        String user = bare(frame.get("user"));
        Account a = accountsByExtension.get(user);
        boolean ok = a != null && a.imlPassword.equals(str(frame, "password"));
        Map<String, Object> r = reply("login", ok, ok ? OK : UNAUTHORIZED);
        if (ok) {
            goOffline(session);
            session.id = user;
            online.put(user, session);
            r.put("id", addr(user));
            r.put("time", System.currentTimeMillis());
        }
        session.send(r);
        if (ok) {
            List<Map<String, Object>> q = queued.remove(user);
            if (q != null) {
                for (Map<String, Object> f : q) session.send(f);
            }
        }
    }

    void message(Session session, String me, Map<String, Object> frame) {
        String to = str(frame, "to");
        List<String> recipients = new ArrayList<>();
        boolean allowed = true;
        if (Boolean.TRUE.equals(frame.get("group"))) {
            Group g = groups.get(to);
            allowed = g != null && g.members.contains(me) && (g.allowPost || g.admins.contains(me));
            if (allowed) {
                for (String m : g.members) {
                    if (!m.equals(me) && !g.blockedBy.contains(m)) recipients.add(m);
                }
            }
        } else if (to.startsWith("status_")) {
            for (String n : strings(frame, "recipients")) {
                String u = bare(n);
                if (accountsByExtension.containsKey(u) && !u.equals(me) && !recipients.contains(u)) recipients.add(u);
            }
        } else {
            allowed = accountsByExtension.containsKey(bare(to));
            if (allowed) recipients.add(bare(to));
        }
        long now = System.currentTimeMillis();
        if (allowed) {
            Map<String, Object> relay = new LinkedHashMap<>(frame);
            relay.remove("recipients");
            relay.put("from", addr(me));
            relay.put("time", now);
            for (String u : recipients) deliver(u, relay);
        }
        Map<String, Object> r = reply("sent", allowed, allowed ? OK : NOT_ALLOWED);
        r.put("chatid", frame.get("chatid"));
        r.put("to", to);
        r.put("time", now);
        session.send(r);
    }

    // ---------------------------------------------------------------- groups

    Map<String, Object> groupJson(Group g, String forUser) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("groupid", g.id);
        j.put("name", g.name);
        j.put("desc", g.desc);
        j.put("pic", g.pic);
        j.put("createdby", addr(g.createdBy));
        j.put("createdtime", g.createdTime);
        j.put("allowpost", g.allowPost);
        j.put("members", addrs(g.members));
        j.put("admins", addrs(g.admins));
        j.put("blocked", g.blockedBy.contains(forUser));
        return j;
    }

    void notifyMembers(Group g, Set<String> users, String event, String by) {
        for (String u : users) {
            if (u.equals(by)) continue;
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("op", "groupevent");
            e.put("event", event);
            e.put("groupid", g.id);
            e.put("by", addr(by));
            if (g.members.contains(u) && groups.containsKey(g.id)) e.put("group", groupJson(g, u));
            deliver(u, e);
        }
    }

    void group(Session session, String me, String op, Map<String, Object> frame) {
        if (op.equals("creategroup")) {
            Group g = new Group();
            g.id = "grp" + (++groupCounter) + "_" + System.currentTimeMillis();
            g.name = str(frame, "name");
            g.desc = str(frame, "desc");
            g.pic = str(frame, "pic");
            g.createdBy = me;
            g.createdTime = System.currentTimeMillis();
            g.members.add(me);
            g.admins.add(me);
            groups.put(g.id, g);
            Map<String, Object> r = reply(op, true, OK);
            r.put("groupid", g.id);
            r.put("group", groupJson(g, me));
            session.send(r);
            return;
        }
        if (op.equals("pullgroups")) {
            Map<String, Object> r = reply(op, true, OK);
            List<Object> list = new ArrayList<>();
            for (Group g : groups.values()) {
                if (g.members.contains(me)) list.add(groupJson(g, me));
            }
            r.put("groups", list);
            session.send(r);
            return;
        }
        String groupId = str(frame, "groupid");
        Group g = groups.get(groupId);
        boolean known = op.equals("editgroup") || op.equals("pullgroup") || op.equals("addmembers")
                || op.equals("addadmins") || op.equals("deletemember") || op.equals("deleteadmin")
                || op.equals("exitgroup") || op.equals("blockgroup") || op.equals("unblockgroup")
                || op.equals("deletegroup") || op.equals("allowpost");
        if (!known) {
            session.send(reply(op, false, WRONG_OP));
            return;
        }
        boolean member = g != null && g.members.contains(me);
        boolean admin = member && g.admins.contains(me);
        boolean needsAdmin = !(op.equals("pullgroup") || op.equals("exitgroup") || op.equals("blockgroup") || op.equals("unblockgroup"));
        if (!member || (needsAdmin && !admin)) {
            Map<String, Object> r = reply(op, false, NOT_ALLOWED);
            r.put("groupid", groupId);
            session.send(r);
            return;
        }
        Map<String, Object> r = reply(op, true, OK);
        r.put("groupid", groupId);
        Set<String> before = new LinkedHashSet<>(g.members);
        switch (op) {
            case "editgroup":
                g.name = str(frame, "name");
                g.desc = str(frame, "desc");
                if (!Boolean.FALSE.equals(frame.get("picupdated"))) g.pic = str(frame, "pic");
                notifyMembers(g, g.members, "updated", me);
                break;
            case "pullgroup":
                break;
            case "addmembers": {
                Set<String> added = new LinkedHashSet<>();
                for (String n : strings(frame, "members")) {
                    String u = bare(n);
                    if (accountsByExtension.containsKey(u) && g.members.add(u)) added.add(u);
                }
                r.put("added", addrs(added));
                notifyMembers(g, before, "updated", me);
                notifyMembers(g, added, "added", me);
                break;
            }
            case "addadmins":
                for (String n : strings(frame, "admins")) {
                    if (g.members.contains(bare(n))) g.admins.add(bare(n));
                }
                notifyMembers(g, g.members, "updated", me);
                break;
            case "deletemember": {
                String u = bare(frame.get("member"));
                if (g.members.remove(u)) {
                    g.admins.remove(u);
                    g.blockedBy.remove(u);
                    notifyMembers(g, g.members, "updated", me);
                    notifyMembers(g, java.util.Collections.singleton(u), "removed", me);
                }
                break;
            }
            case "deleteadmin":
                g.admins.remove(bare(frame.get("admin")));
                if (g.admins.isEmpty()) g.admins.add(g.members.iterator().next());
                notifyMembers(g, g.members, "updated", me);
                break;
            case "exitgroup":
                g.members.remove(me);
                g.admins.remove(me);
                g.blockedBy.remove(me);
                if (g.members.isEmpty()) {
                    groups.remove(g.id);
                } else {
                    if (g.admins.isEmpty()) g.admins.add(g.members.iterator().next());
                    notifyMembers(g, g.members, "updated", me);
                }
                break;
            case "blockgroup":
                g.blockedBy.add(me);
                break;
            case "unblockgroup":
                g.blockedBy.remove(me);
                break;
            case "deletegroup":
                groups.remove(g.id);
                notifyMembers(g, g.members, "deleted", me);
                break;
            case "allowpost":
                g.allowPost = Boolean.TRUE.equals(frame.get("allow"));
                notifyMembers(g, g.members, "updated", me);
                break;
        }
        if (groups.containsKey(g.id) && g.members.contains(me)) r.put("group", groupJson(g, me));
        session.send(r);
    }

    // ---------------------------------------------------------------- HTTP

    void handleHttp(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            Map<String, Object> body = new LinkedHashMap<>();
            int status;
            if (!exchange.getRequestMethod().equals("POST")) {
                status = 405;
                body.put("error", "POST only");
            } else if (path.equals("/api/login")) {
                Account a;
                synchronized (this) {
                    a = accountsByUsername.get(form.get("username"));
                }
                if (a != null && a.password.equals(form.get("password"))) {
                    String[] app = apps.values().iterator().next();
                    String appId = apps.keySet().iterator().next();
                    String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/api/";
                    status = 200;
                    body.put("sip_username", a.extension);
                    body.put("sip_domain", domain);
                    body.put("register_url", base + "addextension");
                    body.put("chat_app_name", app[0]);
                    body.put("chat_app_id", appId);
                    body.put("chat_app_secret", app[1]);
                    body.put("chat_device_id", a.deviceId);
                    body.put("imlusername", a.extension);
                    body.put("imlpassword", a.imlPassword);
                    body.put("account_id", Long.valueOf(a.accountId));
                } else {
                    status = 401;
                    body.put("error", "Invalid username or password");
                }
            } else if (path.equals("/api/pushtoken")) {
                String extension = bare(form.get("extension"));
                synchronized (this) {
                    if (accountsByExtension.containsKey(extension)) {
                        Map<String, String> token = new LinkedHashMap<>();
                        token.put("udid", form.get("udid"));
                        token.put("token", form.get("token"));
                        token.put("devicetype", form.get("devicetype"));
                        token.put("environment", form.get("environment"));
                        pushTokens.put(extension, token);
                        status = 200;
                        body.put("status", "success");
                    } else {
                        status = 404;
                        body.put("error", "Unknown extension " + extension);
                    }
                }
            } else if (path.startsWith("/api/sip/")) {
                status = sip.handle(path, form, body);
            } else {
                status = 404;
                body.put("error", "No such endpoint " + path);
            }
            byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
        } finally {
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    /** Whether the user (any address form) is logged in on a connection now. */
    public synchronized boolean isOnline(String user) {
        return online.containsKey(bare(user));
    }

    /** The last time the user went offline, or 0. */
    public synchronized long lastSeen(String user) {
        Long seen = lastSeen.get(bare(user));
        return seen == null ? 0 : seen;
    }

    /** The members of a group ("<extension>@<domain>"), or null when there is no such group. */
    public synchronized List<Object> groupMembers(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : addrs(g.members);
    }

    /** Public view of the stored push token of an extension, or null. */
    public synchronized Map<String, String> pushToken(String extension) {
        return pushTokens.get(bare(extension));
    }

    // ---------------------------------------------------------------- JSON

    /** The plainest JSON reader/writer: objects, arrays, strings, numbers, true/false/null. */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.space();
            if (!(v instanceof Map) || p.i != text.length()) throw new IllegalArgumentException("not a JSON object");
            return (Map<String, Object>) v;
        }

        void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    m.put(key, value());
                    space();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect('}');
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    space();
                    if (s.charAt(i) == ',') {
                        i++;
                    } else {
                        expect(']');
                        return l;
                    }
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
            if (num.contains(".") || num.contains("e") || num.contains("E")) return Double.valueOf(num);
            return Long.valueOf(num);
        }

        void expect(char c) {
            if (s.charAt(i) != c) throw new IllegalArgumentException("expected " + c + " at " + i);
            i++;
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u':
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                            break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<?, ?> e = it.next();
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    if (it.hasNext()) b.append(',');
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                Iterator<?> it = ((List<?>) v).iterator();
                while (it.hasNext()) {
                    write(b, it.next());
                    if (it.hasNext()) b.append(',');
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                quote(b, v.toString());
            }
        }

        static void quote(StringBuilder b, String s) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c == '\n') {
                    b.append("\\n");
                } else if (c == '\r') {
                    b.append("\\r");
                } else if (c == '\t') {
                    b.append("\\t");
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }
}
