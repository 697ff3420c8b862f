/*
 * Sends POST requests to the server named in server_url and keeps the OAuth tokens from its
 * replies in the "FreedomPrefs" preferences. doPost returns the raw body, storeTokens parses and
 * saves it, and refreshAuthToken combines both to swap the stored refresh token for a new pair.
 */
package to.freedom.android.utils;

import android.content.Context;

import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import to.freedom.android.FreedomApplication;
import to.freedom.android.R;

public class RestRequest {
    public static final String FORM = "application/x-www-form-urlencoded";

    // Returns the reply's body; a reply that isn't 2xx throws.
    public static String doPost(String path, String body, String contentType, String accessToken) throws IOException {
        String server = FreedomApplication.getContext().getString(R.string.server_url);
        // The path is appended as is, so it must begin with "/" and server_url must not end with
        // one.
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", contentType);
        if(accessToken != null)
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        if(body != null) {
            // setDoOutput must come before getOutputStream; with a null body nothing is written
            // and an empty POST is sent.
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // Integer division maps 200 to 299 to 2, so e.g. a 400 reply gives 4 and throws.
        if(connection.getResponseCode() / 100 != 2)
            throw new IOException(path + " answered " + connection.getResponseCode());
        // The "\A" delimiter makes next() return the whole stream as one token; an empty body
        // throws NoSuchElementException.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    public static void storeTokens(Context context, String reply) {
        // A reply missing either key gives null from get and throws before commit, so neither
        // token is saved.
        JsonObject tokens = JsonObject.readFrom(reply);
        context.getSharedPreferences("FreedomPrefs", Context.MODE_PRIVATE).edit()
                .putString("AccessToken", tokens.get("access_token").asString())
                .putString("RefreshToken", tokens.get("refresh_token").asString())
                .commit();
    }

    // Trades the stored refresh token for new tokens; on a failure the stored tokens stay.
    public static void refreshAuthToken(Context context) {
        String refreshToken = context.getSharedPreferences("FreedomPrefs", Context.MODE_PRIVATE).getString("RefreshToken", "");
        // Without a stored refresh token no request is made.
        if("".equals(refreshToken))
            return;
        try {
            storeTokens(context, doPost("/oauth2/access_token/",
                    "grant_type=refresh_token&refresh_token=" + URLEncoder.encode(refreshToken, "UTF-8"), FORM, null));
        } catch (Exception e) {
            // The error is only printed, so callers never learn that the refresh failed.
            e.printStackTrace();
        }
    }
}
