package com.drateno.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Request parameters as a query string or a multipart body. Values go in as given: a caller
 * encodes the ones that need it.
 */
public class QueryBuilder {

	/**
	 * Must match the boundary the callers name in their Content-Type header.
	 */
	private static final String BOUNDARY = "7cd4a6d158c";

	/**
	 * "k1=v1&k2=v2"; empty for no parameters.
	 */
	public static String build(Map<String, Object> params) {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(param.getKey()).append('=').append(param.getValue());
		}
		return query.toString();
	}

	public static String buildQuery(Map<String, Object> params) {
		return build(params);
	}

	/**
	 * Writes each parameter as a form field, then the data as a file field of the given type.
	 */
	public static void writeMultipart(OutputStream out, Map<String, Object> params, byte[] data,
			String fileField, String mime) throws IOException {
		for (Map.Entry<String, Object> param : params.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
					+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("utf-8"));
		}
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
				+ "\"; filename=\"" + fileField + "\"\r\nContent-Type: " + mime + "\r\n\r\n").getBytes("utf-8"));
		out.write(data);
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
	}
}
