/*
 * Runs one HTTP request on the calling thread. execute stores the request, reports start,
 * connects, sends headers and any POST body, and reads the whole reply into responseData. It then
 * passes the result to onSuccess through finish and releases its fields. onSuccess gets 100 after
 * a full read and null after an exception. Failure codes go as messages to a Handler, and
 * handleMessage passes msg.arg1 to onFailure when a listener is still set.
 */
package com.drateno.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drateno.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

public class SyncHttpLoader implements Handler.Callback, HttpLoader {
	/**
	 * Read once when the class loads.
	 */
	public static final boolean DEBUG = Logger.isEnabled();
	
	protected HttpCallback listener;
	
	protected Object extra;
	/**
	 * Set only by finish, after the success callback.
	 */
	protected boolean finished;
	/**
	 * responseCode keeps the status of the last connection.
	 */
	protected int requestCode, responseCode;
	protected byte[] responseData;
	protected TrustAllManager trustManager;
	
	/**
	 * Exists only when DEBUG is on; the header loop writes to it only in that case.
	 */
	protected StringBuffer debugLog;
	protected String url;
	
	protected int status = 0;
	/**
	 * Reused for every read of the reply; release sets it to null.
	 */
	protected byte[] buffer = new byte[256];
	/**
	 * Created on the thread that builds the loader, which needs an Android Looper; messages come
	 * back to handleMessage.
	 */
	protected Handler handler = new Handler(this);
	
	public SyncHttpLoader() {
		if (DEBUG) {
			debugLog = new StringBuffer();
		}
	}
	
	protected void notifyStart() {
		if (listener != null) {
			listener.onStart(info);
		}			
	}
		
	@Override
	public boolean handleMessage(Message msg) {
		if (DEBUG) {
			Log.v("SyncHttpLoader", "handleMessage(" + msg.what + "," + msg.arg1 + "," + msg.arg2 + ")");
		}
		switch (msg.what) {
		case 0: {
			if (listener != null) {
				listener.onFailure(info, new Integer(msg.arg1));
			}
			break;
		}
		}

		return true;
	}
	
	/**
	 * rc is 100 after a full read or null after an exception.
	 */
	protected void finish(Long rc) {
		if (listener != null) {
			listener.onSuccess(info, rc);
		}
		finished = true;
		release();
	}
	
	/**
	 * Drops every reference, so the instance holds nothing once a request ends.
	 */
	public void release() {
		buffer = null;
		handler = null;
		listener = null;
		extra = null;
		responseData = null;
		url = null;
		trustManager = null;
		debugLog = null;
	}

	
	protected Long connectAndRead(HttpRequest info) {
		
		HttpURLConnection conn = null;
		
		try {
			URL url = info.getUrl();
			if (url.getProtocol().equals("https")) {
				conn = (HttpsURLConnection)url.openConnection();
			} else {
				conn = (HttpURLConnection)url.openConnection();
			}
			conn.setRequestMethod(info.isPost() ? "POST" : "GET");
			conn.setDoInput(true);
			// Output is turned on only for POST, the only case that calls getOutputStream.
			conn.setDoOutput(info.isPost());
			
			//add header param
			HashMap<String, String> params = info.getParams();
			// Each param is sent as a request header, not in the body.
			if (params != null) {
				Iterator<String> i = params.keySet().iterator(); 
				while(i.hasNext()) {
					String key = i.next();
					String value = params.get(key);
					if (DEBUG) {
						Log.v("SyncHttpLoader", "add header fields: "+key+"="+value);
						debugLog.append("add property: ").append(key).append("=").append(value).append("\n");
					}
					
					conn.setRequestProperty(key, value);
				}
			}
			// setFollowRedirects is static, so it changes redirect handling for every later
			// HttpURLConnection in the process; redirects are off when the request is gzip.
			HttpURLConnection.setFollowRedirects(!info.isGzip());
			
			if (info.isPost()) {

				byte[] postData = info.getPostData();
				
				// A byte body takes priority; otherwise a string body is encoded as UTF-8.
				if (postData == null) {
					String post = info.getPostString();
					if (post != null) {
						postData = post.getBytes("utf-8");
					}
				}	
				
				if (postData != null) {
					if (DEBUG) {
						Log.v("SyncHttpLoader", "prepare to post data: len=" + postData.length);
					}
	
					OutputStream os = conn.getOutputStream();
					int len = postData.length;
					int pos = 0;
					
					// write in chunks of 256 bytes; a short chunk marks the end
					while (true) {
						// For 600 bytes the writes are 256, 256 and 88, and the stream closes
						// after 88. For 512 bytes a third write of 0 bytes closes it. An empty
						// body closes at once.
						int size = Math.min(len - pos, 256);
						os.write(postData, pos, size);
						if (size < 256) {
							os.close();
							if (DEBUG) {
								Log.v("SyncHttpLoader", "posted " + size + " bytes.");
							}
							break;
						}
						pos += size;
					}
				}
			}
			
			
			int responseCode = conn.getResponseCode();
			this.responseCode = responseCode;
			if (DEBUG) {
				Log.v("SyncHttpLoader", "response code: " + responseCode);
			}
			// Code 2 is sent for 500 and above, and code 1 for 400 to 499; reading still goes on
			// afterwards.
			if (responseCode >= 500) {
				Message msg = handler.obtainMessage(0, 2, 0);
				handler.sendMessage(msg);
			} else if (responseCode >= 400) {
				Message msg = handler.obtainMessage(0, 1, 0);
				handler.sendMessage(msg);
			}
			
			InputStream is = conn.getInputStream();
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while (true) {
				// Reads until read returns -1, so the whole body is held in memory.
				int size = is.read(buffer);
				if (size == -1) {
					is.close();
					break;
				}
				bos.write(buffer, 0, size);
			}
			responseData = bos.toByteArray();
			if (DEBUG) {
				Log.v("SyncHttpLoader", "downloaded " + responseData.length + " bytes.");
			}
			bos.close();
		} catch (Exception e) {
			if (DEBUG) {
				Log.e("SyncHttpLoader", "connection failed", e);
			}
			
			// Code 0 marks an exception, and returning null makes finish pass null to onSuccess.
			Message msg = handler.obtainMessage(0, 0, 0);
			handler.sendMessage(msg);
			
			return null;
		} finally {
			if (conn != null) {
				// The connection is closed on both the success and the exception path.
				conn.disconnect();
			}
		}
		// 100 is the value finish passes to onSuccess after a complete read.
		return new Long(100);
	}
	
	/**
	 * Set by execute and passed to every callback.
	 */
	private HttpRequest info;
	
	@Override
	public void execute(HttpRequest info) {
		this.info = info;
		
		requestCode = this.info.getRequestType();
		notifyStart();
		
		// The network work runs here on the calling thread, so execute blocks until the read or
		// the failure ends.
		finish(connectAndRead(info));
	}
		
}
