/*
 * Each call makes a new DefaultHttpClient, so nothing carries between calls. The request blocks
 * until the whole body is read, so callers must stay off Android's main thread.
 */
package com.valberix.base;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GetNetData {

	/**
	 * GETs url and returns the response body as UTF-8 text, whatever the status.
	 */
	public static String getResultForHttpGet(String url) throws ClientProtocolException, IOException {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
