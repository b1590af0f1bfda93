/*
 * Collects URL-encoded name=value pairs in one builder and sends them through a single
 * HttpURLConnection, returning an ApiResponse that keeps its defaults when anything throws. Every
 * param has to be added before send, because send reads the builder as it stands then. A POST
 * writes the pairs as the form body, and any other method appends them to the url after a question
 * mark.
 */
package com.soldavio.lib.api;

import com.soldavio.lib.core.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends form-encoded params to one url: the body of a POST, the query of a GET.
 */
public final class ApiRequest
{
	private final String url;
	private final StringBuilder params = new StringBuilder();

	public ApiRequest(String url)
	{
		this.url = url;
	}

	// A null value is left out.
	public final void addParam(String name, String value)
	{
		if (value == null)
			return;
		try
		{
			// Pairs are joined by &, with no separator before the first; for example name "a b"
			// with value "x&y" appends a+b=x%26y.
			params.append(params.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
					.append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		catch (Exception exception)
		{
			AppUtils.logError(exception);
		}
	}

	public final ApiResponse send(String method)
	{
		ApiResponse response = new ApiResponse();
		try
		{
			boolean post = "POST".equals(method);
			HttpURLConnection connection = (HttpURLConnection) new URL(post ? url : url + "?" + params)
					.openConnection();
			connection.setRequestMethod(method);
			if (post)
			{
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(params.toString().getBytes("UTF-8"));
				out.close();
			}
			response.statusCode = connection.getResponseCode();
			// A status of 400 or more gives its body through the error stream, which can be null;
			// the loop then reads nothing and the body is empty text.
			InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			response.body = body.toString("UTF-8");
			connection.disconnect();
		}
		catch (Exception exception)
		{
			AppUtils.logError(exception);
		}
		return response;
	}
}
