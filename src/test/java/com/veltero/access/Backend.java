/*
 * Sends JSON over HTTP to the Parse REST API at SERVER with the master key, so tests can seed and
 * inspect backend data directly. request does all the I/O, and create, update, find, purge and
 * logIn wrap it with a path under classes/, users or purge/. json turns alternating key/value
 * arguments into the bodies they send, and pointer and geoPoint build the typed values (Pointer,
 * GeoPoint) that fields hold. logIn also hands the new session token to ParseUser.become, so the
 * app sees that user as current.
 */
package com.veltero.access;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The tests' hand on the backend stand-in: its REST API with the master key, as the product's
 * back office would use it.
 */
public class Backend {
    public static final String SERVER = "http://127.0.0.1:1337";
    private static final String PARSE = SERVER + "/parse/";

    public static JSONObject request(String method, String path, Object body) throws IOException, JSONException {
        // A path that starts with "http" is used as a full URL; any other path is relative to
        // PARSE, so "users" becomes SERVER + "/parse/users".
        HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : PARSE + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "veltero-access");
        connection.setRequestProperty("X-Parse-Master-Key", "veltero-access-master");
        connection.setRequestProperty("Content-Type", "application/json");
        // A null body writes nothing, which is how GET and DELETE calls go out without an output
        // stream.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // A status of 400 or above reads the error stream, so a failed call returns the server's
        // JSON error instead of throwing. create then fails at getString("objectId") because that
        // key is missing.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        in.transferTo(response);
        // The response must be a JSON object; a bare JSON array would make the JSONObject
        // constructor throw.
        return new JSONObject(response.toString(StandardCharsets.UTF_8.name()));
    }

    /* Stores an object; fields are alternating names and values. Returns its object id */
    public static String create(String className, Object... fields) throws IOException, JSONException {
        return request("POST", "classes/" + className, json(fields)).getString("objectId");
    }

    public static void update(String className, String objectId, Object... fields) throws IOException, JSONException {
        request("PUT", "classes/" + className + "/" + objectId, json(fields));
    }

    public static JSONArray find(String className, Object... where) throws IOException, JSONException {
        // The constraints are built as JSON, then URL-encoded into the query. For example,
        // find("_Session", "sessionToken", t) sends where={"sessionToken":t}.
        String query = java.net.URLEncoder.encode(json(where).toString(), "UTF-8");
        return request("GET", "classes/" + className + "?where=" + query, null).getJSONArray("results");
    }

    public static void purge(String... classNames) throws IOException, JSONException {
        for (String className : classNames) {
            request("DELETE", "purge/" + className, null);
        }
    }

    public static JSONObject pointer(String className, String objectId) throws JSONException {
        return json("__type", "Pointer", "className", className, "objectId", objectId);
    }

    public static JSONObject geoPoint(double latitude, double longitude) throws JSONException {
        return json("__type", "GeoPoint", "latitude", latitude, "longitude", longitude);
    }

    /* Signs a new Facebook user up with the stand-in, and makes it the app's current user */
    public static ParseUser logIn(String facebookId, Object... fields) throws IOException, JSONException, ParseException {
        JSONObject user = request("POST", "users", json("authData",
                json("facebook", json("id", facebookId, "access_token", "token-" + facebookId))));
        // Extra fields need a second request, an update on _User, which is skipped when none are
        // given.
        if (fields.length > 0) {
            update("_User", user.getString("objectId"), fields);
        }
        // become sets the current ParseUser from the session token, so app code run later in the
        // test acts as this user.
        return ParseUser.become(user.getString("sessionToken"));
    }

    public static JSONObject json(Object... keysAndValues) throws JSONException {
        JSONObject object = new JSONObject();
        // Steps two at a time. An odd count makes keysAndValues[i + 1] go out of bounds, and a key
        // that is not a String fails the cast.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }
}
