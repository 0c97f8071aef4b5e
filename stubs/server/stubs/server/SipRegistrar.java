/*
 * The SIP side of the stand-in server (see StandInServer): the registrar and call router that the
 * SIP stack's stand-in (stubs/android/net/gotev/sipservice/SipService.java) talks to over the HTTP
 * port. An account registers with its extension and provisioning password; a call rings the callee
 * only while the callee is registered. Events for a user wait in memory until it polls them.
 * Every request is a form POST; every reply is JSON with "code" (a SIP status) and is sent with
 * that status, or 200 when the code is a provisional or event answer.
 *
 *   POST /api/sip/register   user, password, domain  -> 200 | 403 (unknown user or wrong password)
 *   POST /api/sip/unregister user                    -> 200; the user's calls end (503 to the other)
 *   POST /api/sip/call       user, to, video         -> 200 {code 180, call}; 403 caller not
 *                                                       registered, 404 no such extension, 480
 *                                                       callee not registered
 *   POST /api/sip/answer     user, call              -> 200 {code 200, state 5}; caller gets state 5
 *   POST /api/sip/hangup     user, call [, busy 1]   -> 200; the other party gets state 6 with 200,
 *                                                       486 when busy, 487 when the caller cancels
 *   POST /api/sip/hold       user, call, hold        -> 200
 *   POST /api/sip/dtmf       user, call, digits      -> 200
 *   POST /api/sip/events     user                    -> 200 {code 200, events:[{type "incoming",
 *                                                       call, from, video} | {type "state", call,
 *                                                       state, code}]}
 * States are PJSIP's: 5 confirmed, 6 disconnected.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SipRegistrar {

    static final int CONFIRMED = 5, DISCONNECTED = 6;

    static class SipCall {
        String id, caller, callee;
        boolean video, answered;
    }

    final StandInServer server;
    final Set<String> registered = new HashSet<>();
    final Map<String, SipCall> calls = new HashMap<>();
    final Map<String, List<Object>> events = new HashMap<>();

    public SipRegistrar(StandInServer server) {
        this.server = server;
    }

    /**
     * Handles one /api/sip/ request; fills body and returns the HTTP status.
     */
    public synchronized int handle(String path, Map<String, String> form, Map<String, Object> body) {
        String op = path.substring(path.lastIndexOf('/') + 1);
        String user = StandInServer.bare(form.get("user"));
        int code;
        switch (op) {
            case "register": {
                StandInServer.Account a;
                synchronized (server) {
                    a = server.accountsByExtension.get(user);
                }
                if (a != null && a.password.equals(form.get("password"))) {
                    registered.add(user);
                    code = 200;
                } else {
                    code = 403;
                }
                break;
            }
            case "unregister": {
                registered.remove(user);
                for (SipCall c : new ArrayList<>(calls.values())) {
                    if (c.caller.equals(user) || c.callee.equals(user)) end(c, user, 503);
                }
                events.remove(user);
                code = 200;
                break;
            }
            case "call": {
                String to = StandInServer.bare(form.get("to"));
                boolean known;
                synchronized (server) {
                    known = server.accountsByExtension.containsKey(to);
                }
                if (!registered.contains(user)) {
                    code = 403;
                } else if (!known) {
                    code = 404;
                } else if (!registered.contains(to) || to.equals(user)) {
                    code = 480;
                } else {
                    SipCall c = new SipCall();
                    c.id = UUID.randomUUID().toString();
                    c.caller = user;
                    c.callee = to;
                    c.video = "1".equals(form.get("video"));
                    calls.put(c.id, c);
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("type", "incoming");
                    e.put("call", c.id);
                    e.put("from", server.addr(user));
                    e.put("video", c.video);
                    queue(to, e);
                    body.put("call", c.id);
                    code = 180;
                }
                break;
            }
            case "answer": {
                SipCall c = calls.get(form.get("call"));
                if (c == null || !c.callee.equals(user)) {
                    code = 481;
                } else {
                    c.answered = true;
                    queue(c.caller, state(c, CONFIRMED, 200));
                    body.put("state", CONFIRMED);
                    code = 200;
                }
                break;
            }
            case "hangup": {
                SipCall c = calls.get(form.get("call"));
                if (c == null || !(c.caller.equals(user) || c.callee.equals(user))) {
                    code = 481;
                } else {
                    int reason = "1".equals(form.get("busy")) ? 486 : (!c.answered && c.caller.equals(user) ? 487 : 200);
                    end(c, user, reason);
                    code = 200;
                }
                break;
            }
            case "hold":
            case "dtmf": {
                SipCall c = calls.get(form.get("call"));
                code = c != null && c.answered && (c.caller.equals(user) || c.callee.equals(user)) ? 200 : 481;
                break;
            }
            case "events": {
                List<Object> pending = events.remove(user);
                body.put("events", pending == null ? new ArrayList<>() : pending);
                code = 200;
                break;
            }
            default:
                code = 404;
        }
        body.put("code", code);
        return code < 300 ? 200 : code;
    }

    void end(SipCall c, String by, int reason) {
        calls.remove(c.id);
        String other = c.caller.equals(by) ? c.callee : c.caller;
        queue(other, state(c, DISCONNECTED, reason));
    }

    Map<String, Object> state(SipCall c, int state, int code) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("type", "state");
        e.put("call", c.id);
        e.put("state", state);
        e.put("code", code);
        return e;
    }

    void queue(String user, Map<String, Object> event) {
        if (!registered.contains(user)) return;
        List<Object> list = events.get(user);
        if (list == null) {
            list = new ArrayList<>();
            events.put(user, list);
        }
        list.add(event);
    }
}
