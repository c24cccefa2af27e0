/*
 * onCreate sets up the list, its profile header view and the adapter, then asks the subclass for
 * the dataReady runnable. The subclass loads the profile, builds the friend and account rows, and
 * handles the Facebook outcomes. Profile data travels DataAccess → onDataReceived → item →
 * dataReady on the main thread, after which populate* fill the views from item. Facebook sign-in
 * works only after performFbLogin has created the callback manager, because onActivityResult hands
 * results to it.
 */
package com.zalralor.devpackage.user;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The base of the user's screens: a list under a profile header. The subclass fills listItems with
 * rows (HashMaps): "header" a section title, "label" and "value" a line with a count, "view" a
 * ready view; a row's "action" Runnable runs when the row is tapped. Profile data comes through
 * DataAccess, which answers onDataReceived; that sets item and posts dataReady.
 */
public abstract class AbstractUserActivity extends BaseActivity implements DataAccess.DataAccessListener {

  public static final String TAG = AbstractUserActivity.class.getName();

  protected String userId;
  protected String deviceId;
  protected DataRow item;
  /**
   * The subclass edits this list, but the adapter only sees a copy taken by setItems, so every
   * change needs another setItems call.
   */
  protected ArrayList<HashMap<String, Object>> listItems = new ArrayList<>();
  protected ListView userAccountList;
  protected View headerView;
  protected TextView statusTV;
  protected UserListAdapter listAdapter;
  protected String serviceUrl;
  protected boolean initialized;
  protected Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Fetched once in onCreate and posted again on each data arrival.
   */
  protected DataReadyRunnable dataReady;

  private View progress;
  private CallbackManager facebookCallbackManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_account);
    // After setContentView, so that init() can find the layout's toolbar.
    init();

    // confMan was set by BaseActivity.onCreate during the super call above.
    deviceId = confMan.getDeviceId();
    userAccountList = (ListView) findViewById(R.id.user_account_list);
    progress = findViewById(R.id.user_account_progress);
    // attachToRoot false: the list's layout params apply, but the view is not added here; whoever
    // adds it as a list header should also set the adapter's hasHeader so that taps map to the
    // right row.
    headerView = getLayoutInflater().inflate(R.layout.user_account_header, userAccountList, false);
    statusTV = (TextView) headerView.findViewById(R.id.user_status);
    listAdapter = new UserListAdapter();
    // The adapter is also the click listener, which maps tapped positions to rows.
    userAccountList.setOnItemClickListener(listAdapter);
    // Runs inside super.onCreate of a subclass, so getDataReady must not depend on fields the
    // subclass sets after that call.
    dataReady = getDataReady();
  }

  abstract void getUserProfile(boolean isFresh);

  abstract DataReadyRunnable getDataReady();

  abstract void populateFriends();

  abstract void populateAccounts(boolean loginOnly);

  public abstract void onFacebookLoginSuccess();

  public abstract void onFacebookLoginFailure();

  @Override
  public void onDataReceived(DataRow data) {
    // DataAccess passes null when the request or the parse failed; dataReady still runs, while
    // populateHeader and populateStatus need item to be non-null.
    item = data;
    // DataAccess already calls back on the main thread; posting defers dataReady until after the
    // current message.
    handler.post(dataReady);
  }

  /**
   * Name, today's points and status; an empty status shows a hint to set one.
   */
  void populateHeader() {
    ((TextView) headerView.findViewById(R.id.user_name)).setText(item.getValue(R.string.K_NAME));
    ((TextView) headerView.findViewById(R.id.user_points))
        .setText(getString(R.string.account_points, item.getInt(R.string.K_TODAYS_POINTS)));
    String status = item.getValue(R.string.K_STATUS);
    statusTV.setText(Utils.isEmpty(status) ? getString(R.string.account_status_hint) : status);
  }

  void populateStatus() {
    // Unlike populateHeader, this shows no hint, so an empty status leaves the field blank.
    statusTV.setText(item.getValue(R.string.K_STATUS));
  }

  /**
   * The rows that follow the subclass's own: friends, then the accounts.
   */
  void populateContent() {
    populateFriends();
    populateAccounts(false);
  }

  void operationRunning(boolean running) {
    // GONE rather than INVISIBLE, so the hidden progress view takes no space.
    progress.setVisibility(running ? View.VISIBLE : View.GONE);
  }

  /**
   * Signs in through the Facebook SDK, whose answer arrives in onActivityResult. A sign-in keeps
   * the session and user id for the server and ends in onFacebookLoginSuccess(); a cancel or an
   * error in onFacebookLoginFailure().
   */
  void performFbLogin() {
    // A new manager on each call; only the latest one gets the results that onActivityResult hands
    // on.
    facebookCallbackManager = CallbackManager.Factory.create();
    LoginManager loginManager = LoginManager.getInstance();
    loginManager.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        AccessToken token = loginResult.getAccessToken();
        // The flag, token and uid are stored before onFacebookLoginSuccess runs, so the subclass
        // can read them from prefMan there.
        prefMan.setBoolean(PreferenceManager.IS_LOGGEDIN_FACEBOOK, true);
        prefMan.setString(PreferenceManager.Preferences.FACEBOOK_SESSION, token.getToken());
        prefMan.setString(PreferenceManager.Preferences.FACEBOOK_UID, token.getUserId());
        onFacebookLoginSuccess();
      }

      @Override
      public void onCancel() {
        onFacebookLoginFailure();
      }

      @Override
      public void onError(FacebookException e) {
        L.e(TAG, "Facebook login failed", e);
        onFacebookLoginFailure();
      }
    });
    try {
      // Asks only for public_profile; a failure to start is reported through the same path as a
      // cancel.
      loginManager.logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    } catch (FacebookException e) {
      L.e(TAG, "Facebook login could not start", e);
      onFacebookLoginFailure();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Null until performFbLogin has run; super runs in either case.
    if (facebookCallbackManager != null) {
      facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Draws listItems. The list's header view comes before them when hasHeader is set, so a tapped
   * list position is one past its row.
   */
  class UserListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Two recyclable types; ready "view" rows use IGNORE_ITEM_VIEW_TYPE, so getViewTypeCount stays
     * 2.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LINE = 1;

    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    private boolean hasHeader;

    public void setHasHeader(boolean hasHeader) {
      this.hasHeader = hasHeader;
    }

    public void setItems(ArrayList<HashMap<String, Object>> items) {
      // A copy, so later edits to the caller's list show only after setItems is called again.
      this.items = new ArrayList<>(items);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position serves as the id, so ids are not stable across setItems.
      return position;
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }

    @Override
    public int getItemViewType(int position) {
      HashMap<String, Object> row = getItem(position);
      if (row.containsKey("view")) {
        // Ready views belong to their own row and are never recycled.
        return IGNORE_ITEM_VIEW_TYPE;
      }
      // A row that has both "header" and "label" is drawn as a header.
      return row.containsKey("header") ? TYPE_HEADER : TYPE_LINE;
    }

    @Override
    public boolean areAllItemsEnabled() {
      // Tells the ListView to ask isEnabled per row; rows without an "action" show no press
      // feedback and get no clicks.
      return false;
    }

    @Override
    public boolean isEnabled(int position) {
      return getItem(position).get("action") != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      HashMap<String, Object> row = getItem(position);
      if (row.containsKey("view")) {
        // Returned as is, with convertView ignored; the same view object must not appear in two
        // rows.
        return (View) row.get("view");
      }
      int padding = Utils.pix(12);
      if (row.containsKey("header")) {
        // The instanceof checks reuse a recycled view only when it has the matching kind.
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        header.setPadding(padding, Utils.pix(16), padding, Utils.pix(6));
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        // Uppercased with the default locale.
        header.setText(String.valueOf(row.get("header")).toUpperCase());
        return header;
      }

      LinearLayout line = convertView instanceof LinearLayout ? (LinearLayout) convertView : newLine();
      line.setPadding(padding, padding, padding, padding);
      ((TextView) line.getChildAt(0)).setText(String.valueOf(row.get("label")));
      Object value = row.get("value");
      ((TextView) line.getChildAt(1)).setText(value == null ? "" : String.valueOf(value));
      return line;
    }

    private LinearLayout newLine() {
      LinearLayout line = new LinearLayout(context);
      line.setGravity(Gravity.CENTER_VERTICAL);
      TextView label = new TextView(context);
      label.setTextSize(16);
      label.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
      // Zero width with weight 1 lets the label fill the spare width, which pushes the value to
      // the line's end.
      line.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
      TextView value = new TextView(context);
      value.setTextSize(16);
      value.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
      line.addView(value);
      return line;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // With hasHeader set, tapping list position 3 runs row 2 of items; position 0 is the header,
      // gives -1 and is ignored.
      int index = hasHeader ? position - 1 : position;
      // Also drops taps on any positions past the rows, such as footers.
      if (index < 0 || index >= getCount()) {
        return;
      }
      Runnable action = (Runnable) getItem(index).get("action");
      if (action != null) {
        action.run();
      }
    }
  }
}
