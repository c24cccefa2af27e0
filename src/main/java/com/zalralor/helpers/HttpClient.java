/*
 * Sends GET and form POST requests, each on a fresh DefaultHttpClient, and reads the whole
 * response body as UTF-8 text; any exception is logged and turns into null.
 */
package com.zalralor.helpers;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.util.List;

/**
 * Requests to the app's server; each answers the response body, or null when the request failed.
 * Call off the main thread.
 */
public class HttpClient {

  public static final String TAG = HttpClient.class.getName();

  /**
   * One shared instance that holds no state; the per-request client is made in execute.
   */
  private static final HttpClient instance = new HttpClient();

  private HttpClient() {}

  public static HttpClient get() {
    return instance;
  }

  public String getRequest(String url) {
    return execute(new HttpGet(url));
  }

  public String postRequest(String url, List<NameValuePair> params) {
    try {
      HttpPost post = new HttpPost(url);
      // Params are form-encoded as UTF-8; a failure here is caught below, while failures during
      // sending are caught in execute.
      post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
      return execute(post);
    } catch (Exception e) {
      L.e(TAG, "POST " + url + " failed", e);
      return null;
    }
  }

  private String execute(HttpUriRequest request) {
    try {
      HttpResponse response = new DefaultHttpClient().execute(request);
      // The status code is not read, so any response that has a body returns it.
      return EntityUtils.toString(response.getEntity(), "UTF-8");
    } catch (Exception e) {
      L.e(TAG, request.getMethod() + " " + request.getURI() + " failed", e);
      return null;
    }
  }
}
