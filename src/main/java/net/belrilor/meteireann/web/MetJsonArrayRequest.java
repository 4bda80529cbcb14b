package net.belrilor.meteireann.web;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

/**
 * A request whose reply is a JSON array. A null body sends no body.
 */
public class MetJsonArrayRequest extends JsonArrayRequest {

    public MetJsonArrayRequest(int method, String url, JSONArray jsonRequest,
                               Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
