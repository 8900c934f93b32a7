/*
 * Sends every request as a POST with a JSON body. The body comes either from a req.Request,
 * serialized by Gson, or from a JSONObject as is. The reply bytes are read as UTF-8 and Gson maps
 * them onto clazz, and Volley hands the result to the listener.
 */
package com.evredor.sfdj.shop.extension;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * POSTs the parameters as a JSON body and parses the JSON reply into clazz with Gson.
 * The body is made in the constructor, because AppController's getCacheKey later removes
 * "timestamp" from the same parameter map.
 */
public class GsonRequest<T> extends Request<T> {

	private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=utf-8";

	/**
	 * A separate Gson per request, used both to write the body and to read the reply.
	 */
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Response.Listener<T> listener;
	private final String requestBody;

	public GsonRequest(String url, Class<T> clazz, com.evredor.sfdj.shop.req.Request params,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.clazz = clazz;
		this.listener = listener;
		// Gson writes the Request object's fields by name. With null params the request has no
		// body.
		this.requestBody = params == null ? null : gson.toJson(params);
	}

	public GsonRequest(String url, Class<T> clazz, JSONObject params,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.clazz = clazz;
		this.listener = listener;
		this.requestBody = params == null ? null : params.toString();
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() {
		// Encoded as UTF-8 to match the charset named in PROTOCOL_CONTENT_TYPE.
		return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The reply is read as UTF-8 whatever charset the server's headers name.
			String json = new String(response.data, StandardCharsets.UTF_8);
			T result = gson.fromJson(json, clazz);
			// Gson returns null for an empty body, which is reported as a ParseError rather than
			// delivered as a null success.
			if (result == null) {
				return Response.error(new ParseError(response));
			}
			// The response's cache headers are passed on, so Volley may cache the reply.
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (JsonParseException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// With no listener, a successful reply is dropped without error.
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
