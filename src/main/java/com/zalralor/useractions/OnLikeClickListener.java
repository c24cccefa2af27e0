/*
 * A tap and getLikesCount both funnel into request(), which runs the HTTP call on a new thread.
 * That thread parses count and liked from the JSON reply and posts the callback through a
 * main-looper Handler, so the receiver may touch views. A tap POSTs an empty form to the likes
 * URL, while a read uses GET.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.ThreadFactory;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Likes: a tap toggles this device's like of the item on the server, getLikesCount reads the
 * count. Both answer onLikedSuccess on the main thread; a failed request answers nothing.
 */
public class OnLikeClickListener implements View.OnClickListener {

  public static final String TAG = OnLikeClickListener.class.getName();

  private final String guid;
  private final OnUserActionLiked callback;
  private final Handler handler = new Handler(Looper.getMainLooper());

  public OnLikeClickListener(Activity activity, String guid, String controller, OnUserActionLiked callback) {
    this.guid = guid;
    this.callback = callback;
  }

  @Override
  public void onClick(View v) {
    request(true);
  }

  public void getLikesCount() {
    request(false);
  }

  private void request(final boolean toggle) {
    ThreadFactory.newThread(new Runnable() {
      @Override
      public void run() {
        String url = ConfigManager.get().getLikesUrl(guid);
        // A null or malformed body throws inside the try below, since JSONObject rejects both, so
        // failures only log.
        String body = toggle ? HttpClient.get().postRequest(url, new ArrayList<NameValuePair>())
            : HttpClient.get().getRequest(url);
        try {
          JSONObject json = new JSONObject(body);
          final int count = json.getInt("count");
          final boolean liked = json.getBoolean("liked");
          // The parsed values are final locals so the posted Runnable can still read them after
          // this thread has ended.
          handler.post(new Runnable() {
            @Override
            public void run() {
              callback.onLikedSuccess(count, liked);
            }
          });
        } catch (Exception e) {
          L.e(TAG, "Likes not read for " + guid, e);
        }
      }
    }, "likes").start();
  }
}
