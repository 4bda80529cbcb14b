package net.belrilor.meteireann.web;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A request whose reply is a JSON object. A null body sends no body.
 */
public class MetJsonObjectRequest extends JsonObjectRequest {

    public MetJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
