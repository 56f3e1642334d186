/*
 * Builds one multipart request from the text fields and an optional file, sends it with a new
 * client, and reads the whole reply as UTF-8 text. Success is then judged from the JSON object
 * inside that reply.
 */
package com.renlavex.game.util;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts form fields and a file as multipart/form-data.
 */
public class HttpFileUpUtil {

	/**
	 * Returns true when the server answers code "0".
	 */
	public static boolean post(String url, Map<String, String> params, File file) throws IOException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Each field is sent as a UTF-8 text part, so non-ASCII values arrive intact.
			builder.addTextBody(param.getKey(), param.getValue(), ContentType.create("text/plain", "UTF-8"));
		}
		if (file != null) {
			// A null file sends the fields alone; otherwise the file goes in the part named
			// "file".
			builder.addBinaryBody("file", file);
		}
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(builder.build());
		// Network errors here reach the caller as IOException instead of a false result.
		HttpResponse response = new DefaultHttpClient().execute(httpPost);
		String result = EntityUtils.toString(response.getEntity(), "UTF-8");
		try {
			// Text before the first brace is skipped. A reply with no brace, invalid JSON or no
			// "code" field is caught and counts as false, and code is compared as the string "0".
			return "0".equals(new JSONObject(result.substring(result.indexOf("{"))).getString("code"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
