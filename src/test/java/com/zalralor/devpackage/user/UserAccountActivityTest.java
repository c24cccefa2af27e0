/*
 * Tests drive UserAccountActivity under Robolectric against the stub server. open() writes the
 * device id and the two login flags to preferences, builds the activity, then polls until its
 * initialized flag is set, because the profile loads asynchronously. rows() flattens the
 * activity's listItems into strings such as "#Social" or "Messages=5", so a whole screen can be
 * compared in one assertion. row, button and tap find rows through that same flattening to act on
 * them. Screens started by the activity are read from the shadow activity's intent queue and
 * checked with assertOpened.
 */
package com.zalralor.devpackage.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubs.twitter.TwitterSignInActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Against the stub server, where demo-device and quiet-device are seeded. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountActivityTest {

  @Test
  public void signedOutShowsLoginRowsAndTheAgreementGatesLogin() throws Exception {
    // Both logins are off, so the screen is signed out; a fresh device id keeps server state
    // written by other tests out of the result.
    UserAccountActivity a = open(newDevice(), false, false);
    assertEquals(Arrays.asList("LOG IN WITH FACEBOOK", "LOG IN WITH TWITTER", "[agreement]",
        a.getString(R.string.sign_into_account_info), a.getString(R.string.age_warning)), rows(a));
    // Signed out, the header is made invisible, not removed.
    assertEquals(View.INVISIBLE, a.headerView.getVisibility());

    // With the agreement unchecked, the click only shows a toast and starts no screen.
    button(a, "LOG IN WITH FACEBOOK").performClick();
    assertEquals(a.getString(R.string.privacy_policy_required), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(a).getNextStartedActivity());

    // Checking the box in the agreement row is what lets the same buttons start the login screens.
    find(row(a, "[agreement]"), CheckBox.class).setChecked(true);
    button(a, "LOG IN WITH FACEBOOK").performClick();
    // Login screens get no title extra, so null is expected.
    assertOpened(shadowOf(a).getNextStartedActivity(), FacebookActivity.class, null);
    button(a, "LOG IN WITH TWITTER").performClick();
    assertOpened(shadowOf(a).getNextStartedActivity(), TwitterSignInActivity.class, null);
  }

  @Test
  public void signedInShowsTheProfileAndItsRowsInOrder() throws Exception {
    // With both logins on, the account rows replace the login rows, and the list ends with a
    // log-out button for each service.
    UserAccountActivity a = open("demo-device", true, true);
    assertEquals(Arrays.asList("You have reached the maximum of 50 points for today", "#Engagement",
        "My comments=12", "Messages=5", "#Social", "Invite friends", "Following=4", "Followers=0", "Blocked=1",
        "#Accounts", "LOG OUT OF FACEBOOK", "LOG OUT OF TWITTER"), rows(a));
    // Adapter positions match listItems indices here: Following (4) and Blocked (1) are enabled,
    // while Followers, at 0, is not.
    assertTrue(a.listAdapter.isEnabled(6));
    assertFalse(a.listAdapter.isEnabled(7));
    assertTrue(a.listAdapter.isEnabled(8));
    assertEquals(View.VISIBLE, a.headerView.getVisibility());
    assertEquals("Listening to the new album", a.statusTV.getText().toString());
    assertEquals("demo-device", PreferenceManager.get().getString("userId"));
  }

  @Test
  public void aPostedStatusIsStoredAndShownAfterTheReload() throws Exception {
    // Only Twitter is signed in, on a new device, so the status starts empty.
    UserAccountActivity a = open(newDevice(), false, true);
    // Clicking the status text opens the edit dialog.
    a.statusTV.performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    String status = "Out running " + UUID.randomUUID();
    ((EditText) dialog.findViewById(R.id.status_edit)).setText(" " + status + " ");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

    // The status shows only after the post and a reload, so the test polls for it.
    waitFor(() -> status.equals(a.statusTV.getText().toString()));
    // The request recorded for the user account URL must carry the new status.
    assertTrue(HttpClient.get().getRequest(ConfigManager.get().getUserAccountUrl()).contains(status));
  }

  @Test
  public void rowsAndSettingsOpenTheirScreensAndResult132Reloads() throws Exception {
    UserAccountActivity a = open("demo-device", false, true);
    ShadowActivity shadow = shadowOf(a);
    ConfigManager conf = ConfigManager.get();

    // tap matches by the "label=" prefix, so the counts shown on rows don't matter.
    tap(a, "Messages");
    assertOpened(shadow.getNextStartedActivity(), MessagesListActivity.class, "Messages");
    tap(a, "My comments");
    Intent comments = shadow.getNextStartedActivity();
    assertOpened(comments, CommentsActivity.class, "My comments");
    // This flag tells the comments screen to list the user's own comments.
    assertTrue(comments.getBooleanExtra("profileComments", false));
    tap(a, "Following");
    // Following is the one row here started for a result, with request code 215; the others start
    // plainly.
    ShadowActivity.IntentForResult following = shadow.getNextStartedActivityForResult();
    assertEquals(215, following.requestCode);
    assertOpened(following.intent, FriendsListActivity.class, "Following");
    assertEquals(conf.getFriendsFollowingListUrl("demo-device"), following.intent.getStringExtra("url"));
    tap(a, "Blocked");
    Intent blocked = shadow.getNextStartedActivity();
    assertOpened(blocked, FriendsListActivity.class, "Blocked");
    assertEquals(conf.getFriendsBlockedListUrl("demo-device"), blocked.getStringExtra("url"));
    // The edit extra is passed as the string "false", not a boolean.
    assertEquals("false", blocked.getStringExtra("edit"));

    ViewGroup toolbar = a.findViewById(R.id.toolbar_view);
    // The settings button is the toolbar's last child.
    toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
    Intent settings = shadow.getNextStartedActivity();
    assertOpened(settings, UserSettingsActivity.class, null);
    // The flags must be exactly this pair, so an existing settings screen is reused.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, settings.getFlags());

    DataRow before = a.item;
    // Result code 132 for request 215 makes the activity fetch the profile again, replacing item
    // with a new DataRow, which the identity check below detects.
    a.onActivityResult(215, 132, null);
    waitFor(() -> a.item != before); // fetched afresh

    // Followers is checked on quiet-device because on demo-device that row holds 0 and is
    // disabled.
    UserAccountActivity quiet = open("quiet-device", false, true);
    tap(quiet, "Followers");
    Intent followers = shadowOf(quiet).getNextStartedActivity();
    assertOpened(followers, FriendsListActivity.class, "Followers");
    assertEquals(conf.getFriendsFollowersListUrl("quiet-device"), followers.getStringExtra("url"));
  }

  @Test
  public void agreementOnlyWhenALoginIsOfferedAndNoneIsSignedIn() throws Exception {
    // The agreement row shows only while neither service is signed in.
    assertTrue(rows(open(newDevice(), false, false)).contains("[agreement]"));
    assertFalse(rows(open(newDevice(), true, false)).contains("[agreement]"));

    // ConfigManager keeps its settings in a private JSONObject, reached here by reflection.
    Field field = ConfigManager.class.getDeclaredField("config");
    field.setAccessible(true);
    JSONObject config = (JSONObject) field.get(ConfigManager.get());
    // Without share_services no login is offered, so no buttons and no agreement remain, only the
    // two info texts.
    Object services = config.remove("share_services");
    try {
      UserAccountActivity a = open(newDevice(), false, false);
      assertEquals(Arrays.asList(a.getString(R.string.sign_into_account_info), a.getString(R.string.age_warning)), rows(a));
    } finally {
      // Restored in finally, so a failed assertion doesn't leave later tests without share
      // services.
      config.put("share_services", services);
    }
  }

  private static String newDevice() {
    return "account-test-" + UUID.randomUUID();
  }

  /**
   * Preferences are written before the activity is built, so it starts in this signed-in state.
   */
  private static UserAccountActivity open(String deviceId, boolean facebook, boolean twitter) throws Exception {
    PreferenceManager prefs = PreferenceManager.get();
    prefs.setString("deviceId", deviceId);
    prefs.setBoolean("isLoggedInFacebook", facebook);
    prefs.setBoolean("isLoggedInTwitter", twitter);
    UserAccountActivity a = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
    // setup() runs the activity through create, start and resume, but loading goes on after that,
    // so the test waits for initialized.
    waitFor(() -> a.initialized);
    return a;
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // The deadline is 5000 ms.
    long end = System.currentTimeMillis() + 5000;
    // Idling once before the first check lets already-posted work satisfy the condition without
    // any sleep.
    shadowOf(Looper.getMainLooper()).idle();
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      // The sleep gives background loading time, and the idle that follows runs what it posted to
      // the main thread.
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Rows as "#header", "label=value", a view's first text, or "[agreement]". */
  private static List<String> rows(UserAccountActivity a) {
    List<String> rows = new ArrayList<>();
    for (HashMap<String, Object> row : a.listItems) {
      if (row.containsKey("header")) {
        rows.add("#" + row.get("header"));
      } else if (row.containsKey("label")) {
        // The value is added only when the key exists: label "Messages" with value 5 gives
        // "Messages=5", a label alone gives just the label.
        rows.add(row.get("label") + (row.containsKey("value") ? "=" + row.get("value") : ""));
      } else {
        View view = (View) row.get("view");
        // A Button is a TextView, so a login row yields its caption; any row holding a CheckBox
        // becomes "[agreement]".
        rows.add(find(view, CheckBox.class) != null ? "[agreement]" : find(view, TextView.class).getText().toString());
      }
    }
    return rows;
  }

  private static View row(UserAccountActivity a, String text) {
    // An absent text gives index -1, so get() throws instead of returning a wrong row.
    return (View) a.listItems.get(rows(a).indexOf(text)).get("view");
  }

  private static Button button(UserAccountActivity a, String caption) {
    return find(row(a, caption), Button.class);
  }

  /** Taps the row with this label; the profile header is list position 0. */
  private static void tap(UserAccountActivity a, String label) {
    List<String> rows = rows(a);
    for (int i = 0; i < rows.size(); i++) {
      if (rows.get(i).startsWith(label + "=")) {
        // Position is i + 1 because the profile header occupies list position 0; the id passed is
        // the listItems index.
        a.userAccountList.performItemClick(null, i + 1, i);
        return;
      }
    }
    // Reached only when no row starts with the label.
    fail("no row " + label);
  }

  private static void assertOpened(Intent intent, Class<?> screen, String title) {
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    // A null title asserts the extra is absent.
    assertEquals(title, intent.getStringExtra("title"));
  }

  private static <T extends View> T find(View view, Class<T> type) {
    // Depth-first: the view itself wins, then the first match among its children in order; null
    // when nothing matches.
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
