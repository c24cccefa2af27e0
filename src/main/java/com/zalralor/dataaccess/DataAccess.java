package com.zalralor.dataaccess;

import android.os.Handler;
import android.os.Looper;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.models.DataRow;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads one record of server data: a GET of the URL on a background thread, whose JSON object
 * becomes a DataRow that the listener receives on the main thread (null when the request or the
 * parsing failed). Fetched rows are kept by URL, so getData can answer from an earlier fetch.
 */
public class DataAccess {

  public static final String TAG = DataAccess.class.getName();

  private static final Map<String, DataRow> cache = new ConcurrentHashMap<>();

  private final Handler handler = new Handler(Looper.getMainLooper());

  public interface DataAccessListener {
    void onDataReceived(DataRow data);
  }

  public static DataAccess newInstance() {
    return new DataAccess();
  }

  /**
   * Answers from an earlier fetch of the URL when there is one, else fetches.
   */
  public void getData(String url, String section, DataAccessListener listener) {
    DataRow cached = cache.get(url);
    if (cached != null) {
      answer(listener, cached);
    } else {
      getFreshData(url, section, listener);
    }
  }

  public void getFreshData(final String url, String section, final DataAccessListener listener) {
    ThreadFactory.newThread(new Runnable() {
      @Override
      public void run() {
        DataRow row = parse(HttpClient.get().getRequest(url));
        if (row != null) {
          cache.put(url, row);
        }
        answer(listener, row);
      }
    }, Strings.build(TAG, "->", section)).start();
  }

  private void answer(final DataAccessListener listener, final DataRow row) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onDataReceived(row);
      }
    });
  }

  private static DataRow parse(String body) {
    if (body == null) {
      return null;
    }
    try {
      JSONObject json = new JSONObject(body);
      Map<String, String> values = new HashMap<>();
      Iterator<String> keys = json.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        values.put(key, json.optString(key));
      }
      return new DataRow(values);
    } catch (Exception e) {
      L.e(TAG, "Not a JSON object: " + body, e);
      return null;
    }
  }
}
