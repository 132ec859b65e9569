package com.drateno.sdk;

import org.json.JSONObject;

/**
 * Outcome of one request: its type, success, error code, the server's JSON and raw body, and the
 * parser that turns the JSON into the request's result object.
 */
public class Yodo1SDKResponse implements YoSDKBase {

	private int requestType;
	private boolean success;
	private int errorCode;
	private JSONObject response;
	private byte[] rawData;
	private ResponseParser parser;
	private String message;

	public Yodo1SDKResponse(int requestType, boolean success) {
		this(requestType, success, 0);
	}

	public Yodo1SDKResponse(int requestType, boolean success, int errorCode) {
		this.requestType = requestType;
		this.success = success;
		this.errorCode = errorCode;
	}

	public int getRequestType() {
		return requestType;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public JSONObject getResponse() {
		return response;
	}

	public void setResponse(JSONObject response) {
		this.response = response;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

	public void setDataParse(ResponseParser parser) {
		this.parser = parser;
	}

	/**
	 * Parses when asked, as the JSON is attached after the parser; null without a parser or JSON.
	 */
	public Object getParseObj() {
		if (parser == null || response == null) {
			return null;
		}
		return parser.parseResponse(this);
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
