// Stand-in for BackHome's backend server (the "third-party GCM application server" that
// com.fenretro.gcmclient.GCMClient calls): the 14 /services/* endpoints, JSON in and
// {"status":0,...} out (-100 = bad authentication key, 100+n = error n), on the JDK's HTTP server.
// It keeps the users and their contacts, and turns each send or request into a push (the payload
// keys that MessageFactory reads) kept per registration id until takePushes hands it over; a run
// or a test delivers it to the app as the com.google.android.c2dm.intent.RECEIVE intent.
package com.fenretro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer {

    public static final int OK = 0;
    public static final int BAD_KEY = -100;
    /** Error 1: a field is missing or malformed. */
    public static final int BAD_REQUEST = 101;
    /** Error 2: a destination number is no registered user (the registered ones still get the push). */
    public static final int UNKNOWN_RECIPIENT = 102;

    private static class User {
        String phone;
        String internationalPhone;
        String registrationId;
        final String key = UUID.randomUUID().toString();
        final Set<String> contacts = new LinkedHashSet<String>();
    }

    private final List<User> users = new ArrayList<User>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<String, List<Map<String, String>>>();
    private HttpServer http;
    private volatile boolean refusing;

    /** Starts on the loopback interface; port 0 takes a free port. */
    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/services/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The root URL to give GCMClient (or the com.fenretro.gcm.server property). */
    public String getUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** While true, every call is answered HTTP 503, as by a server out of order. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /** The pushes for a registration id, oldest first, removed from the server. */
    public synchronized List<Map<String, String>> takePushes(String registrationId) {
        List<Map<String, String>> taken = pushes.remove(registrationId);
        return taken == null ? new ArrayList<Map<String, String>>() : taken;
    }

    /** A server broadcast (message type 0) to every user. */
    public synchronized void broadcast(int broadcastType, String param) {
        for (User user : users) {
            Map<String, String> payload = payload(0);
            payload.put("broadcastType", String.valueOf(broadcastType));
            if (param != null) {
                payload.put("param", param);
            }
            push(user, payload);
        }
    }

    /** Removes a user, telling (type 5) the users who have that number among their contacts. */
    public synchronized void removeUser(String phoneNumber) {
        User removed = findUser(phoneNumber);
        if (removed != null) {
            users.remove(removed);
            tellOwnersOf(removed, 5);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body = "";
        if (refusing) {
            code = 503;
        } else {
            String endpoint = exchange.getRequestURI().getPath().substring("/services/".length());
            JSONObject answer;
            try {
                answer = answer(endpoint, new JSONObject(read(exchange.getRequestBody())));
            } catch (JSONException e) {
                answer = status(BAD_REQUEST);
            }
            if (answer == null) {
                code = 404;
            } else {
                body = answer.toString();
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String endpoint, JSONObject request) throws JSONException {
        if (endpoint.equals("register")) {
            return register(request);
        }
        User user = null;
        for (User u : users) {
            if (u.key.equals(request.optString("authenticationKey"))) {
                user = u;
            }
        }
        if (user == null) {
            return status(BAD_KEY);
        }
        switch (endpoint) {
            case "uploadcontacts":
                user.contacts.clear();
                user.contacts.addAll(numbers(request.getJSONArray("contacts"), "num"));
                return status(OK);
            case "addcontacts":
                user.contacts.addAll(numbers(request.getJSONArray("contacts"), "num"));
                return status(OK);
            case "removecontacts":
                user.contacts.removeAll(numbers(request.getJSONArray("contacts"), "num"));
                return status(OK);
            case "getnumberofcontacts":
                return status(OK).put("nb_contacts", user.contacts.size());
            case "getnumberofregisteredcontacts":
                return status(OK).put("nb_contacts", registeredContacts(user).size());
            case "getregisteredcontacts":
                return status(OK).put("contacts", new JSONArray(registeredContacts(user)));
            case "senddestinationnotification": {
                Map<String, String> payload = payload(1);
                payload.put("message", request.getString("message"));
                return send(user, destinations(request), payload);
            }
            case "requestdestinationnotification": {
                Map<String, String> payload = payload(2);
                payload.put("nickname", request.getString("nickname"));
                copy(request, "message", payload, "message");
                copy(request, "extra", payload, "data");
                return send(user, destinations(request), payload);
            }
            case "senddestinationnotificationrequestresponse": {
                Map<String, String> payload = payload(3);
                payload.put("response", request.getString("response"));
                return send(user, Collections.singletonList(request.getString("destinationPhoneNumber")), payload);
            }
            case "requestpositionupdates": {
                Map<String, String> payload = payload(6);
                payload.put("expectedDuration", request.getString("expectedDuration"));
                return send(user, destinations(request), payload);
            }
            case "sendpositionupdatesrequestresponse": {
                Map<String, String> payload = payload(7);
                payload.put("response", request.getString("response"));
                copy(request, "allowedDuration", payload, "allowedDuration");
                copy(request, "updatesTerminationTime", payload, "updatesTerminationTime");
                return send(user, Collections.singletonList(request.getString("destinationPhoneNumber")), payload);
            }
            case "sendpositionupdate": {
                Map<String, String> payload = payload(8);
                JSONObject location = request.getJSONObject("location");
                payload.put("locationLatitude", location.getString("latitude"));
                payload.put("locationLongitude", location.getString("longitude"));
                payload.put("locationTimestamp", location.getString("timestamp"));
                payload.put("updatesTerminationTime", request.getString("updatesTerminationTime"));
                return send(user, destinations(request), payload);
            }
            case "sendpositionupdatestermination": {
                Map<String, String> payload = payload(9);
                payload.put("updatesTerminationTime", request.getString("updatesTerminationTime"));
                return send(user, Collections.singletonList(request.getString("destinationPhoneNumber")), payload);
            }
            default:
                return null;
        }
    }

    /** A known phone number registers again: same user and key, new registration id. */
    private JSONObject register(JSONObject request) throws JSONException {
        String phone = request.getString("phoneNumber");
        User user = findUser(phone);
        boolean isNew = user == null;
        if (isNew) {
            user = new User();
            users.add(user);
        }
        user.phone = phone;
        user.internationalPhone = request.optString("internationalPhoneNumber", null);
        user.registrationId = request.getString("registrationID");
        if (isNew) {
            tellOwnersOf(user, 4);
        }
        return status(OK).put("authenticationKey", user.key);
    }

    private JSONObject send(User from, List<String> destinations, Map<String, String> payload) throws JSONException {
        int status = OK;
        for (String number : destinations) {
            User to = findUser(number);
            if (to == null) {
                status = UNKNOWN_RECIPIENT;
                continue;
            }
            Map<String, String> copy = new LinkedHashMap<String, String>(payload);
            copy.put("replyTo", from.phone);
            if (from.internationalPhone != null) {
                copy.put("internationalReplyTo", from.internationalPhone);
            }
            if (payload.get("messageType").equals("1") || payload.get("messageType").equals("2")) {
                copy.put("registered", String.valueOf(registeredContacts(to).size()));
            }
            push(to, copy);
        }
        return status(status);
    }

    /** Pushes a user's (un)registration to the users having the number, as they wrote it. */
    private void tellOwnersOf(User user, int messageType) {
        for (User owner : users) {
            for (String contact : owner.contacts) {
                if (owner != user && matches(contact, user)) {
                    Map<String, String> payload = payload(messageType);
                    payload.put("phoneNumber", contact);
                    push(owner, payload);
                }
            }
        }
    }

    private void push(User to, Map<String, String> payload) {
        List<Map<String, String>> queue = pushes.get(to.registrationId);
        if (queue == null) {
            queue = new ArrayList<Map<String, String>>();
            pushes.put(to.registrationId, queue);
        }
        queue.add(payload);
    }

    private List<String> registeredContacts(User user) {
        List<String> registered = new ArrayList<String>();
        for (String contact : user.contacts) {
            if (findUser(contact) != null) {
                registered.add(contact);
            }
        }
        return registered;
    }

    private User findUser(String number) {
        for (User user : users) {
            if (matches(number, user)) {
                return user;
            }
        }
        return null;
    }

    /** A number is a user's in national or international form, whatever the spaces and signs. */
    private static boolean matches(String number, User user) {
        String digits = normalize(number);
        return digits.equals(normalize(user.phone))
                || (user.internationalPhone != null && digits.equals(normalize(user.internationalPhone)));
    }

    private static String normalize(String number) {
        String digits = number.replaceAll("\\D+", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }

    private static List<String> destinations(JSONObject request) throws JSONException {
        return numbers(request.getJSONArray("destinationPhoneNumbers"), "dpn");
    }

    private static List<String> numbers(JSONArray array, String key) throws JSONException {
        List<String> numbers = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            numbers.add(array.getJSONObject(i).getString(key));
        }
        return numbers;
    }

    private static void copy(JSONObject request, String key, Map<String, String> payload, String payloadKey)
            throws JSONException {
        if (request.has(key)) {
            payload.put(payloadKey, request.getString(key));
        }
    }

    private static Map<String, String> payload(int messageType) {
        Map<String, String> payload = new LinkedHashMap<String, String>();
        payload.put("messageType", String.valueOf(messageType));
        return payload;
    }

    private static JSONObject status(int status) {
        try {
            return new JSONObject().put("status", status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
