/*
 * Tests drive SocialFeaturesHelper's sign-in dialog and the account screen's login and logout
 * buttons under Robolectric. Before each test the login preferences are cleared and a fresh device
 * id is set. Views are found with a recursive find that also asks adapters for their item views,
 * so rows inside list views can be matched, and withText matches captions ignoring case. Sign-in
 * results are fed back through the shadow activity's receiveResult, and outcomes are read from
 * preferences, toasts, result codes and the requests recorded by HttpClient.
 */
package com.zalralor.helpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginAnswer;
import com.zalralor.app_9953.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.Providers;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.devpackage.user.UserAccountActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.twitter.TwitterSignInActivity;

@RunWith(RobolectricTestRunner.class)
public class SocialFeaturesHelperTest {

  /**
   * The same preferences the code under test reads, used both to set up state and to check it.
   */
  private final PreferenceManager prefs = PreferenceManager.get();

  @Before
  public void signedOut() {
    // Clearing these keys makes every test start signed out of all services, with no stored
    // session.
    for (String key : new String[]{"isLoggedInFacebook", "isLoggedInTwitter", "isLoggedInFoursquare", "certType", "fbsession", "fbuid"}) prefs.remove(key);
    prefs.setString("deviceId", "social-" + UUID.randomUUID());
  }

  private static String text(int res) {
    return App.get().getString(res);
  }

  /** The first view that matches, looking into lists through their adapters. */
  @SuppressWarnings("unchecked")
  private static <T extends View> T find(View view, Predicate<View> match) {
    // For an AdapterView, children come from adapter.getView for each item, so rows that are not
    // laid out are still searched.
    boolean list = view instanceof AdapterView;
    int count = list ? ((AdapterView<?>) view).getCount() : view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() : 0;
    // If the view itself matches, the loop stops at once and the view is returned ahead of its
    // descendants; otherwise the first matching descendant, depth-first, is returned.
    for (int i = 0; i < count && !match.test(view); i++) {
      View found = find(list ? ((AdapterView<?>) view).getAdapter().getView(i, null, (ViewGroup) view) : ((ViewGroup) view).getChildAt(i), match);
      if (found != null) return (T) found;
    }
    return match.test(view) ? (T) view : null;
  }

  private static <T extends View> T withText(View root, int res) {
    // Ignoring case lets an upper-case button caption still match its string resource.
    return find(root, v -> v instanceof TextView && text(res).equalsIgnoreCase(((TextView) v).getText().toString()));
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Up to 250 rounds of idling and a 20 ms sleep, about five seconds in all.
    for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    // A last check, so a timeout fails the test.
    assertTrue(condition.getAsBoolean());
  }

  private static AlertDialog openLoginDialog(Activity activity) {
    SocialFeaturesHelper.logInSocialAccount(activity);
    // The latest alert dialog, or null if none was shown since the last reset.
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /** Waits for the button to show (captions may be upper case). */
  private static View shown(Activity account, int res) throws InterruptedException {
    waitFor(() -> withText(account.getWindow().getDecorView(), res) != null);
    // Looked up again because the lambda above cannot hand its result back.
    return withText(account.getWindow().getDecorView(), res);
  }

  private static void assertRestarted(Activity account) {
    // A restart is seen as this activity finishing while a new one of the same class is started.
    assertTrue(account.isFinishing());
    assertEquals(account.getClass().getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
  }

  private static UserAccountActivity account() {
    // Each call builds a new account screen that reads the current preferences.
    return Robolectric.buildActivity(UserAccountActivity.class).setup().get();
  }

  @Test
  public void loginDialogOffersShareServicesBehindTheAgreement() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AlertDialog dialog = openLoginDialog(activity);
    assertEquals(text(R.string.login_btn), shadowOf(dialog).getTitle().toString());
    ListView list = dialog.getListView();
    DialogOptionsListAdapter options = (DialogOptionsListAdapter) list.getAdapter();
    // Two share services are configured, Facebook at position 0 and Twitter at 1.
    assertEquals(2, options.getCount());
    // find on the ListView reaches item 0's view through the adapter and returns its first
    // TextView.
    assertEquals("Facebook", ((TextView) find(list, v -> v instanceof TextView)).getText().toString());
    assertEquals("Twitter", options.getItem(1).getName());
    assertEquals(R.drawable.ab_sub_facebook + "," + R.drawable.ab_sub_twitter, options.getItem(0).getIconResId() + "," + options.getItem(1).getIconResId());
    assertNotNull(withText(shadowOf(dialog).getView(), R.string.age_warning));

    // Twitter chosen with the agreement unchecked: a toast shows and the dialog stays open.
    list.performItemClick(null, 1, 1);
    assertEquals(text(R.string.privacy_policy_required), ShadowToast.getTextOfLatestToast());
    assertTrue(dialog.isShowing());
    ((CheckBox) find(shadowOf(dialog).getView(), v -> v instanceof CheckBox)).setChecked(true);
    list.performItemClick(null, 1, 1);
    assertFalse(dialog.isShowing());
    // The Twitter sign-in screen is started for a result with request code 140.
    ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(TwitterSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
    assertEquals(140, signIn.requestCode);
    // The activity hands request 140 to TwitterHelper, as the detail screens do.
    TwitterHelper.proceedTwitterOperation(140, Activity.RESULT_OK, new Intent().putExtra(TwitterSignInActivity.EXTRA_SCREEN_NAME, "dialog"));
    // A successful Twitter sign-in sets result code 207 on the hosting activity.
    assertEquals(207, shadowOf(activity).getResultCode());

    Field field = ConfigManager.class.getDeclaredField("config");
    field.setAccessible(true);
    JSONObject config = (JSONObject) field.get(ConfigManager.get());
    Object services = config.remove("share_services");
    // Reset so the dialog shown earlier is not returned again as the latest.
    ShadowAlertDialog.reset();
    AlertDialog none = openLoginDialog(activity);
    // Restored before asserting, so a failure below can't leave share services removed.
    config.put("share_services", services);
    // Without services no dialog opens, and a feature-not-supported toast shows instead.
    assertNull(none);
    assertEquals(text(R.string.feature_not_supported), ShadowToast.getTextOfLatestToast());
    // Offline, the dialog is not shown either, and the offline toast appears.
    shadowOf((ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    assertNull(openLoginDialog(activity));
    assertEquals(text(R.string.not_available_offline), ShadowToast.getTextOfLatestToast());
  }

  /** Chooses Facebook in the sign-in dialog with the agreement checked; the SDK's login screen starts. */
  private static ShadowActivity.IntentForResult chooseFacebook(Activity activity) {
    AlertDialog dialog = openLoginDialog(activity);
    ((CheckBox) find(shadowOf(dialog).getView(), v -> v instanceof CheckBox)).setChecked(true);
    // Position 0 is Facebook.
    dialog.getListView().performItemClick(null, 0, 0);
    return shadowOf(activity).getNextStartedActivityForResult();
  }

  @Test
  public void facebookChoiceOnADetailPageSavesTheSessionWhenTheServiceAnswers() {
    // as on a device without Google's ad-id service, which the SDK looks for once a login ends
    shadowOf(App.get()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    // The detail screen gets a guid and a song name as extras.
    Activity detail = Robolectric.buildActivity(MusicDetailActivity.class, new Intent().putExtra("guid", "fb-detail").putExtra("song", "Song")).setup().get();
    ShadowActivity.IntentForResult signIn = chooseFacebook(detail);
    // The request code comes from the Facebook SDK's login offset, not from the app.
    assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), signIn.requestCode);
    // A cancelled login leaves the Facebook flag false and no session or uid stored.
    shadowOf(detail).receiveResult(signIn.intent, Activity.RESULT_CANCELED, LoginAnswer.cancel(signIn.intent));
    // Idling runs what the login callback posted to the main thread before the preferences are
    // read.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(prefs.getBoolean("isLoggedInFacebook"));
    assertNull(prefs.getString("fbsession"));
    assertNull(prefs.getString("fbuid"));

    signIn = chooseFacebook(detail);
    // A token answer is stored: the token as fbsession, the user id as fbuid.
    shadowOf(detail).receiveResult(signIn.intent, Activity.RESULT_OK, LoginAnswer.token(signIn.intent, "fb-token", "fb-user"));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(prefs.getBoolean("isLoggedInFacebook"));
    assertEquals("fb-token", prefs.getString("fbsession"));
    assertEquals("fb-user", prefs.getString("fbuid"));
    // As with Twitter, a successful login sets result code 207 on the detail activity.
    assertEquals(207, shadowOf(detail).getResultCode());
  }

  @Test
  public void agreementLinkOpensThePrivacyPolicy() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    TextView agreement = find(shadowOf(openLoginDialog(activity)).getView(),
        v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text(R.string.privacy_policy)));
    // The first clickable span in the agreement text is the privacy policy link.
    ClickableSpan link = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0];
    link.onClick(agreement);
    Intent web = shadowOf(activity).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    // The policy address is the privacy URL, a slash and the app id.
    assertEquals(Providers.MORO_PRIVACY_URL + "/" + ConfigManager.get().getAppId(), web.getStringExtra("url"));
    // Building WebActivity with that intent checks the screen really loads the URL it was given.
    WebView page = find(Robolectric.buildActivity(WebActivity.class, web).setup().get().getWindow().getDecorView(), v -> v instanceof WebView);
    assertEquals(web.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());

    // With certType "whitelabel" the same link opens a different privacy address.
    prefs.setString("certType", "whitelabel");
    link.onClick(agreement);
    assertEquals("http://apps.example/home/privacy/9953", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
  }

  @Test
  public void twitterSignInAndOutOnTheAccountScreen() throws Exception {
    UserAccountActivity account = account();
    // Waits for the Twitter login button, since the account screen loads asynchronously.
    View login = shown(account, R.string.twitter_login);
    ((CheckBox) find(account.getWindow().getDecorView(), v -> v instanceof CheckBox)).setChecked(true);
    login.performClick();
    ShadowActivity.IntentForResult signIn = shadowOf(account).getNextStartedActivityForResult();
    // A cancelled sign-in shows the failure toast and leaves the user signed out.
    shadowOf(account).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
    assertEquals(text(R.string.logging_failed), ShadowToast.getTextOfLatestToast());
    assertFalse(Utils.isLoggedIn());

    login.performClick();
    signIn = shadowOf(account).getNextStartedActivityForResult();
    // RESULT_OK with a screen name signs in and saves the name as twitter_username.
    shadowOf(account).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(TwitterSignInActivity.EXTRA_SCREEN_NAME, "tweeter"));
    assertEquals(text(R.string.logged_in_msg), ShadowToast.getTextOfLatestToast());
    assertEquals("tweeter", prefs.getString("twitter_username"));
    // Logging out shows a toast, signs the user out and restarts the screen.
    shown(account, R.string.twitter_logout).performClick();
    assertEquals(text(R.string.logged_out_msg), ShadowToast.getTextOfLatestToast());
    assertFalse(Utils.isLoggedIn());
    assertRestarted(account);
  }

  @Test
  public void facebookAndFoursquareLogoutOnTheAccountScreen() throws Exception {
    String uid = "fb-" + UUID.randomUUID();
    // Both Facebook and Foursquare are marked signed in before the screen is built, so both logout
    // buttons show.
    prefs.setBoolean("isLoggedInFacebook", true);
    prefs.setString("fbuid", uid);
    prefs.setString("fbsession", "s1");
    prefs.setBoolean("isLoggedInFoursquare", true);
    String token = "4sq-" + UUID.randomUUID();
    prefs.setString("token", token);
    UserAccountActivity account = account();
    // The Foursquare logout finishes the screen with result code 110 and clears the token to an
    // empty string.
    shown(account, R.string.foursquare_logout).performClick();
    waitFor(account::isFinishing);
    assertEquals(110, shadowOf(account).getResultCode());
    assertEquals("", prefs.getString("token"));
    // The request recorded for the Foursquare URL must hold the token as a JSON string.
    assertTrue(HttpClient.get().getRequest(ConfigManager.get().getFoursquareLoginUrl()).contains("\"" + token + "\""));

    // A new screen is built because the first one finished; Facebook is still signed in.
    UserAccountActivity restarted = account();
    shown(restarted, R.string.facebook_logout).performClick();
    waitFor(restarted::isFinishing);
    // The Facebook logout finishes with result code 107 and clears fbuid.
    assertEquals(107, shadowOf(restarted).getResultCode());
    assertEquals(text(R.string.logged_out_msg), ShadowToast.getTextOfLatestToast());
    assertEquals("", prefs.getString("fbuid"));
    assertFalse(Utils.isLoggedIn());
    assertRestarted(restarted);
    // The request recorded for the Facebook logout URL carries uid and session joined by a colon,
    // as a JSON string.
    assertTrue(HttpClient.get().getRequest(ConfigManager.get().getFacebookLogoutUrl()).contains("\"" + uid + ":s1\""));
  }
}
