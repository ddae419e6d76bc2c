// Stand-in for the video-chat server (cannot be had here). It listens on 127.0.0.1, answers the
// SDK stand-in's login and room requests as the server does (user ids, room members, users entering
// and leaving) and relays buffers between users. A run or a test plays the agent's side through the
// agent* methods: join a room, send text, send a buffer, leave. No media is relayed.
package com.bairuitech.anychat;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnyChatServer {
    private final String authPass;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private ServerSocket serverSocket;
    private int nextId = 1001;

    private static class User {
        int id;
        String name;
        int room = -1;
        PrintWriter out;
        final List<String> received = new ArrayList<>();
    }

    /** authPass: the server password clients must give (null accepts any) */
    public AnyChatServer(String authPass) {
        this.authPass = authPass;
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket s = serverSocket.accept();
                        new Thread(new Runnable() { public void run() { serve(s); } }, "anychat-server-conn").start();
                    }
                } catch (IOException ignored) {
                }
            }
        }, "anychat-server");
        t.setDaemon(true);
        t.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        synchronized (this) {
            for (User u : users.values()) if (u.out != null) u.out.close();
            users.clear();
        }
    }

    /** The agent logs in under its user id and enters the room; the room's users see it arrive. */
    public synchronized void agentJoin(int room, int agentId, String name) {
        User agent = new User();
        agent.id = agentId;
        agent.name = name;
        users.put(agentId, agent);
        enter(agent, room);
    }

    /** The agent sends text to everyone in its room. */
    public synchronized void agentSendText(int agentId, String text) {
        User agent = users.get(agentId);
        for (User u : roomMembers(agent.room)) {
            if (u != agent && u.out != null) {
                u.out.println(AnyChatCoreSDK.join("TEXT", String.valueOf(agentId), String.valueOf(u.id), "0", enc(text.getBytes())));
            }
        }
    }

    /** The agent sends a buffer to one user. */
    public synchronized void agentSendBuffer(int agentId, int toUserId, byte[] buf) {
        deliver(agentId, users.get(toUserId), buf);
    }

    public synchronized void agentLeave(int agentId) {
        leave(users.remove(agentId));
    }

    /** Buffers the agent has received, as text. */
    public synchronized List<String> agentReceived(int agentId) {
        return new ArrayList<>(users.get(agentId).received);
    }

    /** Ids of the users in a room, in the order they entered. */
    public synchronized List<Integer> roomUsers(int room) {
        List<Integer> ids = new ArrayList<>();
        for (User u : roomMembers(room)) ids.add(u.id);
        return ids;
    }

    private void serve(Socket s) {
        User user = null;
        boolean authorised = authPass == null;
        try {
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t", -1);
                synchronized (this) {
                    switch (f[0]) {
                        case "AUTH":
                            authorised = authPass == null || authPass.equals(dec(f[1]));
                            break;
                        case "LOGIN":
                            String name = dec(f[1]);
                            if (!authorised || name.isEmpty()) {
                                out.println(AnyChatCoreSDK.join("LOGIN", "0", authorised ? "200" : "205"));
                            } else {
                                user = newUser(name);
                                user.out = out;
                                out.println(AnyChatCoreSDK.join("LOGIN", String.valueOf(user.id), "0"));
                            }
                            break;
                        case "ENTER":
                            if (user == null) {
                                out.println(AnyChatCoreSDK.join("ENTER", f[1], "1"));
                            } else {
                                out.println(AnyChatCoreSDK.join("ENTER", f[1], "0"));
                                enter(user, Integer.parseInt(f[1]));
                            }
                            break;
                        case "LEAVE":
                            leave(user);
                            break;
                        case "BUF":
                            if (user != null) deliver(user.id, users.get(Integer.parseInt(f[1])), Base64.decode(f[2], Base64.NO_WRAP));
                            break;
                        case "LOGOUT":
                            s.close();
                            break;
                    }
                }
            }
        } catch (IOException ignored) {
        }
        synchronized (this) {
            if (user != null) leave(users.remove(user.id));
        }
    }

    private User newUser(String name) {
        User u = new User();
        u.id = nextId++;
        u.name = name;
        users.put(u.id, u);
        return u;
    }

    private void enter(User user, int room) {
        leave(user);
        user.room = room;
        StringBuilder online = new StringBuilder();
        for (User u : roomMembers(room)) {
            online.append(online.length() == 0 ? "" : ",").append(u.id).append(':').append(enc(u.name.getBytes()));
            if (u != user && u.out != null) {
                u.out.println(AnyChatCoreSDK.join("USER", String.valueOf(user.id), "1", enc(user.name.getBytes())));
            }
        }
        if (user.out != null) user.out.println(AnyChatCoreSDK.join("ONLINE", String.valueOf(room), online.toString()));
    }

    private void leave(User user) {
        if (user == null || user.room == -1) return;
        for (User u : roomMembers(user.room)) {
            if (u != user && u.out != null) u.out.println(AnyChatCoreSDK.join("USER", String.valueOf(user.id), "0", enc(user.name.getBytes())));
        }
        user.room = -1;
    }

    private void deliver(int fromId, User to, byte[] buf) {
        if (to == null) return;
        if (to.out == null) to.received.add(new String(buf));
        else to.out.println(AnyChatCoreSDK.join("BUF", String.valueOf(fromId), enc(buf)));
    }

    private List<User> roomMembers(int room) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (room != -1 && u.room == room) list.add(u);
        return list;
    }

    private static String enc(byte[] b) { return Base64.encodeToString(b, Base64.NO_WRAP); }

    private static String dec(String s) { return new String(Base64.decode(s, Base64.NO_WRAP)); }
}
