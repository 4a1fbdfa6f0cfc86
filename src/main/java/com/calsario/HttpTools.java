package com.calsario;

import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpTools {

	/** Posts params as a UTF-8 form; returns the HTTP status, or -1 on failure. */
	public static int doPost(String url, List<BasicNameValuePair> params) {
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return new DefaultHttpClient().execute(httpPost).getStatusLine().getStatusCode();
		} catch (Exception e) {
			return -1;
		}
	}
}
