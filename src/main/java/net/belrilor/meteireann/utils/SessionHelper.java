/*
 * Logs the user in by posting the email, the password and the stored FCM token as JSON to the
 * warnings login endpoint on the shared Volley queue. On success the reply's "token" is saved
 * through SharedPreferencesHelper and the callback then gets "LOGIN". A reply without "token" or a
 * network error is only logged, and the callback is not called.
 */
package net.belrilor.meteireann.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;

import net.belrilor.meteireann.Interfaces.MetCallback;
import net.belrilor.meteireann.R;
import net.belrilor.meteireann.VolleySingleton;
import net.belrilor.meteireann.web.MetJsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the registered user in for warning notifications. The session token of the reply is
 * stored, since the subscription requests read it, and the caller is told "LOGIN".
 */
public class SessionHelper {

    public static void login(final Context context, final MetCallback metCallback, String email, String password) {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("password", password);
            // Whatever fcmToken holds at call time is sent; org.json's put with a null value
            // leaves the key out.
            params.put("token", DataSingleton.getDataSingleton().fcmToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MetJsonObjectRequest loginRequest = new MetJsonObjectRequest(Request.Method.POST,
                context.getString(R.string.url_base_api) + "warnings/user/login?src=android&version=20510&env=prod", params,
                response -> {
                    try {
                        // The token is saved before the callback runs, so code reacting to "LOGIN"
                        // can already read the new token.
                        SharedPreferencesHelper.saveToken(context, response.getString("token"));
                        metCallback.metCallback("LOGIN");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Log.i("::LOGIN", error.toString()));
        // Turns off Volley's response cache so that each login goes to the server.
        loginRequest.setShouldCache(false);
        VolleySingleton.getInstance(context).getRequestQueue().add(loginRequest);
    }
}
