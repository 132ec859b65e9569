/*
 * Mutable description of one HTTP call, carrying its settings, request body and listener and,
 * after execution, the response bytes. Constructors default to GET with the utf-8 charset and a
 * timeout of 15000, and switch to POST when a body is given. appendParam adds a key/value pair
 * either to the POST string or to the URL query. configure attaches the request type, parser and
 * listener that HttpManager uses to report results.
 */
package com.drateno.http;

import com.drateno.sdk.ResponseParser;
import com.drateno.sdk.Yodo1RequestListener;

import java.net.URL;
import java.util.HashMap;

public class HttpRequest {

	private boolean enabled;

	private int timeout;

	private String method;

	private URL url;

	private HashMap<String, String> params;

	private String charset;

	private boolean gzip;

	private byte[] postData;

	private String postString;

	private byte[] responseData;

	private byte[] certificate;

	/**
	 * Read through needsCertificate; HttpManager attaches its certificate only when this is true.
	 */
	private boolean needCertificate;

	private ResponseParser responseParser;

	private Yodo1RequestListener listener;

	private int requestType;

	public HttpRequest(String url) {
		// init runs first so the defaults are in place before the URL is parsed; a malformed URL
		// leaves url null.
		init();
		try {
			this.url = new URL(url);
		} catch (Exception e) {
		}
	}

	private void init() {
		this.charset = "utf-8";
		this.method = "GET";
		this.enabled = true;
		this.timeout = 15000;
	}

	public HttpRequest(String url, byte[] postData) {
		// Delegates to the URL constructor, then overrides the GET method set by init.
		this(url);
		this.postData = postData;
		this.method = "POST";
	}

	public HttpRequest(String url, String postString) {
		this(url);
		this.postString = postString;
		this.method = "POST";
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public URL getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		try {
			this.url = new URL(url);

			if (("https".equals(this.url.getProtocol()))
					&& (this.url.getPort() == -1)) {
				String str = this.url.getProtocol() + "://"
						+ this.url.getHost() + ":443";
				String path = this.url.getPath();
				if (path != null)
					str = str + path;
				String query = this.url.getQuery();
				if (query != null)
					str = str + "?" + query;
				this.url = new URL(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] getPostData() {
		return this.postData;
	}

	public String getPostString() {
		return this.postString;
	}

	public boolean isPost() {
		// A request counts as POST if either body is set or the method string is POST, compared
		// case-insensitively.
		return (this.postData != null) || (this.postString != null)
				|| (this.method.equalsIgnoreCase("POST"));
	}

	public HashMap<String, String> getParams() {
		return this.params;
	}

	public void addParam(String key, String value) {
		// The map is created lazily, so getParams returns null until the first addParam.
		if (this.params == null)
			this.params = new HashMap<String, String>();
		this.params.put(key, value);
	}

	public boolean isGzip() {
		return this.gzip;
	}

	public int getTimeout() {
		return this.timeout;
	}

	public Yodo1RequestListener getListener() {
		return this.listener;
	}

	public void configure(int type, ResponseParser responseParse,
			Yodo1RequestListener callback) {
		this.listener = callback;
		requestType = type;
		responseParser = responseParse;
	}

	public int getRequestType() {
		return requestType;
	}

	public byte[] getResponseData() {
		return this.responseData;
	}

	public void setResponseData(byte[] data) {
		this.responseData = data;
	}

	public boolean needsCertificate() {
		return this.needCertificate;
	}

	public byte[] getCertificate() {
		return this.certificate;
	}

	public void setCertificate(byte[] certificateData) {
		this.certificate = certificateData;
	}

	public void appendParam(String key, String value) {
		if (isPost()) {
			if (this.postString == null)
				this.postString = "";
			// The separator goes only between pairs; for example a=1 followed by b=2 gives
			// a=1&b=2.
			if (this.postString.length() > 0)
				this.postString = (this.postString + "&");
			this.postString = (this.postString + key + "=" + value);
		} else {
			// GET parameters are appended to the URL text and re-parsed through setUrl, so an
			// https URL also gains its explicit :443 port here.
			String str = getUrl().toString();
			if (str.contains("?"))
				str = str + "&";
			else
				str = str + "?";
			str = str + key + "=" + value;
			setUrl(str);
		}
	}

	public ResponseParser getResponseParser() {
		return responseParser;
	}

}
