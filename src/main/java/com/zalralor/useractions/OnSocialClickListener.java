/*
 * Handles a row tap in the sign-in dialog, gated by the agreement subject's latest value. The
 * row's name picks the sign-in: Twitter goes through TwitterHelper, which calls back
 * onTwitterLoginSuccess or onTwitterLoginFailure, and Facebook goes through LoginManager with a
 * fresh CallbackManager. For Facebook, the listener subscribes itself to the ActivityResultBus
 * before login starts and feeds each posted result to that manager, unsubscribing once the manager
 * accepts one. Both successes set the activity result to the code given at construction; Facebook
 * also stores the user id, token and signed-in flag in preferences.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.squareup.otto.Subscribe;
import com.zalralor.app_9953.R;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.TwitterHelper;

import java.util.Arrays;

import rx.subjects.BehaviorSubject;

/**
 * A tap on a service in the sign-in dialog. Until the agreement is checked the dialog stays and
 * asks for it; then the dialog closes and the service's sign-in starts. A successful sign-in sets
 * the activity's result to the given code.
 */
public class OnSocialClickListener implements DialogInterface.OnClickListener, TwitterHelper.TwitterLoginInterface {

  public static final String TAG = OnSocialClickListener.class.getName();

  private final Activity activity;
  private final DialogOptionsListAdapter optionsListAdapter;
  private final int resultCode;
  /**
   * Read with getValue on each tap, so the latest checkbox state decides; the dialog stays open
   * while it is false.
   */
  private final BehaviorSubject<Boolean> agreement;
  /**
   * Set by loginFacebook and replaced on every Facebook attempt; onActivityResultReceived reads
   * it.
   */
  private CallbackManager facebookCallbackManager;

  public OnSocialClickListener(Activity activity, DialogOptionsListAdapter optionsListAdapter, int resultCode,
                               BehaviorSubject<Boolean> agreement) {
    this.activity = activity;
    this.optionsListAdapter = optionsListAdapter;
    this.resultCode = resultCode;
    this.agreement = agreement;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (!agreement.getValue()) {
      MoroToast.makeText(R.string.privacy_policy_required, Toast.LENGTH_SHORT);
      return;
    }
    // Dismissed only after the check passes, so a refused tap leaves the dialog up for another
    // try.
    dialog.dismiss();

    // Names are compared exactly and case-sensitively. Any other name still closes the dialog but
    // starts nothing.
    String service = optionsListAdapter.getItem(which).getName();
    if ("Twitter".equals(service)) {
      TwitterHelper.loginTwitter(activity, this);
    } else if ("Facebook".equals(service)) {
      loginFacebook();
    }
  }

  /**
   * The SDK answers the activity's onActivityResult, which queues it on the ActivityResultBus; the
   * callback below runs once that result is handed on to facebookCallbackManager.
   */
  private void loginFacebook() {
    facebookCallbackManager = CallbackManager.Factory.create();
    // Registered before logInWithReadPermissions, so the result that later comes back through the
    // bus finds a subscriber.
    ActivityResultBus.getInstance().register(this);
    LoginManager loginManager = LoginManager.getInstance();
    loginManager.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        AccessToken token = loginResult.getAccessToken();
        PreferenceManager prefMan = PreferenceManager.get();
        prefMan.setString(PreferenceManager.Preferences.FACEBOOK_UID, token.getUserId());
        prefMan.setString(PreferenceManager.Preferences.FACEBOOK_SESSION, token.getToken());
        prefMan.setBoolean(PreferenceManager.IS_LOGGEDIN_FACEBOOK, true);
        activity.setResult(resultCode);
      }

      @Override
      public void onCancel() {
        L.d(TAG, "Facebook login cancelled");
      }

      @Override
      public void onError(FacebookException error) {
        L.e(TAG, "Facebook login failed", error);
      }
    });
    // Only the public_profile read permission is asked for.
    loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile"));
  }

  @Subscribe
  public void onActivityResultReceived(ActivityResultEvent event) {
    // When the manager does not claim the result, the listener stays subscribed and waits for the
    // next event. It unsubscribes only once a result is handled.
    if (facebookCallbackManager.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData())) {
      ActivityResultBus.getInstance().unregister(this);
    }
  }

  @Override
  public void onTwitterLoginSuccess() {
    // Mirrors the Facebook success path's setResult, so the caller sees the same code whichever
    // service signed in.
    activity.setResult(resultCode);
  }

  @Override
  public void onTwitterLoginFailure() {
    L.d(TAG, "Twitter login failed");
  }
}
