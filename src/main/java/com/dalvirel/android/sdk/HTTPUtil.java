/*
 * A blocking HTTP client over HttpURLConnection. open sets Consts.API_TIMEOUT as both the connect
 * and the read timeout, doGet and doPost send the request, and read returns the body as a UTF-8
 * string. Any status of 400 or more becomes an IOException, and read always disconnects, so each
 * connection carries exactly one request.
 */
package com.dalvirel.android.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPUtil
{
	public static String doGet(String url) throws IOException
	{
		return read(open(url));
	}

	public static String doPost(String url, String json) throws IOException
	{
		HttpURLConnection connection = open(url);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setDoOutput(true);
		
		OutputStream out = connection.getOutputStream();
		// The body must be written before read, because getResponseCode in read sends the request,
		// and the output stream can no longer be written after that.
		out.write(json.getBytes("UTF-8"));
		out.close();
		
		return read(connection);
	}
	
	private static HttpURLConnection open(String url) throws IOException
	{
		LogUtil.debug("Requesting " + url);
		
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setConnectTimeout(Consts.API_TIMEOUT);
		connection.setReadTimeout(Consts.API_TIMEOUT);
		return connection;
	}
	
	private static String read(HttpURLConnection connection) throws IOException
	{
		try
		{
			int status = connection.getResponseCode();
			if (status >= 400)
				throw new IOException("HTTP " + status + " from " + connection.getURL());
			
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; )
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		}
		finally
		{
			connection.disconnect();
		}
	}
}
