package com.ca.wrapper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Another user of the stand-in chat server, speaking its frames directly over a socket, for tests
 * that need a second party.
 */
public class ServerPeer implements AutoCloseable {

    final Socket socket;
    final BufferedReader in;
    final Writer out;

    /** Connects and logs in as the extension with its chat password. */
    public ServerPeer(String extension, String password) throws Exception {
        socket = new Socket("127.0.0.1", 8050);
        socket.setSoTimeout(20000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        request(new JSONObject().put("op", "init").put("appname", "MosipC5Auto").put("appid", "mosipc5auto-app-01"));
        request(new JSONObject().put("op", "login").put("user", extension).put("password", password));
    }

    void send(JSONObject frame) throws Exception {
        out.write(frame.toString() + "\n");
        out.flush();
    }

    JSONObject read() throws Exception {
        return new JSONObject(in.readLine());
    }

    /** Sends the frame and returns the next frame with the same op. */
    JSONObject request(JSONObject frame) throws Exception {
        send(frame);
        return readOp(frame.getString("op"));
    }

    public JSONObject readOp(String op) throws Exception {
        while (true) {
            JSONObject next = read();
            if (next.getString("op").equals(op)) return next;
        }
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
