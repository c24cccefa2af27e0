/*
 * Lives inside a BaseDetailActivity, which it casts to for the item's guid and to report the
 * count. Loading runs on a worker thread that reads a JSON object with "count" and a "comments"
 * array, then posts to the main thread, where the adapter is refilled. Posting sends device_id and
 * the text; on success it clears the field and calls the host's onCommentPostedSuccessfully, so
 * the host must also implement OnUserActionCommentPost. Bus events arrive only between onStart and
 * onStop, and each one forces a fresh reload.
 */
package com.zalralor.devpackage.comments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.squareup.otto.Subscribe;
import com.zalralor.devpackage.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnUserActionCommentPost;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments tab of a detail screen: the item's comments from the server, and a field to post
 * one. The count goes to the screen's comment button; activity results that the screen puts on
 * ActivityResultBus reload the list.
 */
public class CommentsListFragment extends Fragment {

  public static final String TAG = CommentsListFragment.class.getName();

  /**
   * Main-thread handler; the worker threads post their view updates here because views may only be
   * touched on the main thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private ArrayAdapter<String> adapter;
  private TextView emptyView;
  private EditText commentField;
  /**
   * Set once a result has been shown, so a later non-fresh call is skipped; reset in onCreateView
   * so that a recreated view loads again.
   */
  private boolean loaded;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_comments_list, container, false);
    adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
    ListView list = (ListView) view.findViewById(R.id.comments_list);
    emptyView = (TextView) view.findViewById(R.id.comments_empty);
    // The empty view shows "Loading…" during the first load; after a load with no comments,
    // showComments clears its text, so the list area is blank.
    list.setEmptyView(emptyView);
    list.setAdapter(adapter);
    commentField = (EditText) view.findViewById(R.id.comment_field);
    view.findViewById(R.id.post_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Trimmed, so whitespace-only input becomes empty and postComment drops it.
        postComment(commentField.getText().toString().trim());
      }
    });
    loaded = false;
    // Not fresh, but loaded was just reset, so this always loads and shows the loading text.
    getComments(false, true);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered only while started, so activity results from the bus reach this fragment only in
    // that window.
    ActivityResultBus.getInstance().register(this);
  }

  @Override
  public void onStop() {
    ActivityResultBus.getInstance().unregister(this);
    super.onStop();
  }

  @Subscribe
  public void onActivityResultReceived(ActivityResultEvent event) {
    // Any result, whatever its request code, reloads fresh without the loading text, so the
    // current rows stay visible until they are replaced.
    getComments(true, false);
  }

  /**
   * Loads the comments: always when fresh, otherwise only if none were loaded yet. With
   * showProgress the empty list reads "Loading…" meanwhile.
   */
  public void getComments(boolean fresh, boolean showProgress) {
    // For example, a second non-fresh call after a successful load returns here; a failed load
    // leaves loaded false, so the next non-fresh call tries again.
    if (!fresh && loaded) {
      return;
    }
    if (showProgress) {
      emptyView.setText(R.string.loading);
    }
    // Built here on the main thread, while the fragment still has its activity, so the worker
    // needs none.
    final String url = ConfigManager.get().getCommentsUrl(getGuid());
    ThreadFactory.newThread(new Runnable() {
      @Override
      public void run() {
        try {
          // A null body from a failed request, or a missing "count" or "comments", throws into the
          // catch; that is only logged, and any loading text stays.
          JSONObject json = new JSONObject(HttpClient.get().getRequest(url));
          final int count = json.getInt("count");
          JSONArray array = json.getJSONArray("comments");
          final List<String> comments = new ArrayList<>();
          for (int i = 0; i < array.length(); i++) {
            JSONObject comment = array.getJSONObject(i);
            String name = comment.optString("name");
            // {"name":"N","comment":"Hi"} becomes "N: Hi"; with an empty name, only "Hi" is shown.
            comments.add(Utils.isEmpty(name) ? comment.optString("comment")
                : name + ": " + comment.optString("comment"));
          }
          handler.post(new Runnable() {
            @Override
            public void run() {
              showComments(comments, count);
            }
          });
        } catch (Exception e) {
          L.e(TAG, "Comments not read from " + url, e);
        }
      }
    }, "comments").start();
  }

  private void showComments(List<String> comments, int count) {
    // The answer can arrive after the fragment has left its activity; then no view is touched and
    // loaded stays false.
    if (getActivity() == null) {
      return;
    }
    loaded = true;
    emptyView.setText(null);
    // Replaces the rows rather than appending, so a reload does not duplicate them; the count sent
    // on is the server's "count", not the list size.
    adapter.clear();
    adapter.addAll(comments);
    ((BaseDetailActivity) getActivity()).updateCommentsCount(count);
  }

  private void postComment(final String comment) {
    if (Utils.isEmpty(comment)) {
      return;
    }
    final String url = ConfigManager.get().getCommentsUrl(getGuid());
    final List<NameValuePair> params = new ArrayList<>();
    params.add(new BasicNameValuePair("device_id", ConfigManager.get().getDeviceId()));
    params.add(new BasicNameValuePair("comment", comment));
    ThreadFactory.newThread(new Runnable() {
      @Override
      public void run() {
        // A null reply counts as failure; the field keeps its text so the user can send it again.
        if (HttpClient.get().postRequest(url, params) == null) {
          L.e(TAG, "Comment not posted to " + url);
          return;
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            // Only while attached; the host is cast to OnUserActionCommentPost and must implement
            // it.
            if (getActivity() != null) {
              commentField.setText("");
              ((OnUserActionCommentPost) getActivity()).onCommentPostedSuccessfully(comment);
            }
          }
        });
      }
    }, "comment-post").start();
  }

  /**
   * Focuses the comment field and opens the soft keyboard on it.
   */
  public void showKeyboard() {
    commentField.requestFocus();
    // Needs the fragment to be attached, since getActivity() supplies the service.
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(commentField, InputMethodManager.SHOW_IMPLICIT);
  }

  private String getGuid() {
    // The host must be a BaseDetailActivity, or this cast throws.
    return ((BaseDetailActivity) getActivity()).getGuid();
  }
}
