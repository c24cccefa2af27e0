/*
 * Lets the user log in to a configured social service through a dialog, and log out of Facebook or
 * Foursquare. Login runs logInSocialAccount, then showLoginDialog, which builds one option per
 * configured share service, then createLoginDialog, which adds a privacy-agreement checkbox and an
 * age warning and hands the checkbox state to OnSocialClickListener through a BehaviorSubject.
 * Each logout method stores the activity in a static field and sends the stored credentials in an
 * HTTP POST on a worker thread. It then posts two runnables to the main looper: one hides the
 * progress indicator and one handles the result. The result runnable reads and clears
 * socialResetResult, wipes the stored credentials and relaunches the activity, so it needs the
 * static activity set by the logout call.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_9953.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.useractions.OnSocialClickListener;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import rx.subjects.BehaviorSubject;

public class SocialFeaturesHelper {

    /**
     * Set by each logout call and read by the result runnables on the main thread; a newer logout
     * call replaces it.
     */
    private static Activity activity;
    /**
     * Non-null means the last logout POST finished without an exception; the result runnables
     * reset it to null so the next logout starts with no result.
     */
    private static String socialResetResult;

    /**
     * When offline a toast is shown instead of the dialog.
     */
    public static void logInSocialAccount(Activity activity) {
        if (Utils.isNetworkUp()) {
            showLoginDialog(activity);
        } else {
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
        }
    }

    private static void showLoginDialog(final Activity activity) {
        final DialogOptionsListAdapter optionsListAdapter = new DialogOptionsListAdapter(activity);
        ConfigManager configManager = ConfigManager.get();
        ArrayList<DialogOptionsListAdapter.OptionItem> options = new ArrayList<>();
        // One option per configured share service, with its icon looked up by the lowercased name,
        // so "Facebook" and "facebook" get the same icon.
        for (String option : configManager.getShareServices()) {
            options.add(optionsListAdapter.new OptionItem(option, MenuHelper.getSocialIconResId(option.toLowerCase())));
        }
        // With no configured services a "not supported" toast replaces what would be an empty
        // dialog.
        if (options.size() > 0) {
            optionsListAdapter.setItems(options);
            createLoginDialog(activity, optionsListAdapter);
        } else {
            MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_SHORT, 215132);
        }
    }

    private static void createLoginDialog(final Activity activity, DialogOptionsListAdapter optionsListAdapter) {
        // Starts at false so the listener sees the agreement as unticked until the box is checked;
        // a BehaviorSubject replays its latest value to each new subscriber.
        BehaviorSubject<Boolean> agreementSubject = BehaviorSubject.create(false);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PolicyAgreementHelper.openPrivacyPolicyArticle(activity);
            }
        };
        View agreementLayout = ViewBuilder.buildAgreementLayout(activity, clickableSpan);
        CheckBox cbAgreement = ViewBuilder.getAgreementCheckBox(agreementLayout);
        cbAgreement.setOnCheckedChangeListener((buttonView, isChecked) -> agreementSubject.onNext(isChecked));
        TextView tvAgeWarning = new TextView(activity);
        tvAgeWarning.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        ViewBuilder.infoText(tvAgeWarning, activity.getString(R.string.age_warning), true);
        LinearLayout dialogView = new LinearLayout(activity);
        dialogView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogView.setOrientation(LinearLayout.VERTICAL);
        dialogView.addView(agreementLayout);
        dialogView.addView(tvAgeWarning);
        AlertDialog loginDialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setTitle(R.string.login_btn)
                .setSingleChoiceItems(optionsListAdapter, -1, new OnSocialClickListener(activity, optionsListAdapter,
                        207, agreementSubject))
                .setNegativeButton(R.string.cancel, null)
                .create();
        loginDialog.show();
    }

    public static void logoutFacebook(Activity pActivity, final StateCheckRunnable hideProgressListener) {
        activity = pActivity;
        // Runs the HTTP request off the main thread; Android rejects network calls on the main
        // thread.
        Thread thread = ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ConfigManager.get().getFacebookLogoutUrl();
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    // Credentials come from preferences saved at login; this runnable clears them
                    // once logout succeeds.
                    params.add(new BasicNameValuePair("fbuid", PreferenceManager.get().getString("fbuid")));
                    params.add(new BasicNameValuePair("session", PreferenceManager.get().getString("fbsession")));
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    // The response is not read, so any request that completes without an exception
                    // counts as a successful logout; on an exception socialResetResult keeps its
                    // previous value.
                    httpclient.execute(httppost);
                    httpclient.getConnectionManager().shutdown();
                    socialResetResult = "true";
                } catch (Exception e) {
                    L.e("error", "An error occured on logout", e);
                }
                // Both posts happen whether or not the request succeeded; the main looper runs
                // them in posting order, so progress is hidden before the result is handled.
                new Handler(Looper.getMainLooper()).post(hideProgressListener);
                new Handler(Looper.getMainLooper()).post(facebookLogoutReady);
            }
        }, Strings.build("logout facebook", "->", "logoutFacebook()"));
        thread.start();
    }

    private static Runnable facebookLogoutReady = new Runnable() {
        @Override
        public void run() {
            PreferenceManager prefMan = PreferenceManager.get();
            if (socialResetResult != null) {
                socialResetResult = null;
                prefMan.setBoolean("isLoggedInFacebook", false);
                GATrackingHelper.trackFacebookLogout();
                prefMan.setString("fbsession", "");
                prefMan.setString("fbuid", "");
                MoroToast.makeText(R.string.logged_out_msg, Toast.LENGTH_SHORT, 215132);

                // Relaunches the same activity with its own intent and finishes the current one,
                // so the screen reloads in the logged-out state; result code 107 goes to whichever
                // activity started it.
                Intent startIntent = activity.getIntent();
                activity.setResult(107, activity.getIntent());
                activity.startActivity(startIntent);
                activity.finish();
            } else {
                // Reached when the POST threw, so the stored credentials stay in place.
                MoroToast.makeText(R.string.logged_out_error, Toast.LENGTH_SHORT, 215132);
            }
        }
    };

    /**
     * Same flow as logoutFacebook, but it sends only the stored "token" and hands the result to
     * foursquareLogoutResultReady.
     */
    public static void logoutFoursquare(Activity pActivity, final StateCheckRunnable hideProgressListener) {
        activity = pActivity;
        Thread thread = ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ConfigManager.get().getFoursquareLoginUrl();
                    ArrayList<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("token", PreferenceManager.get().getString("token")));
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    httpclient.execute(httppost);
                    httpclient.getConnectionManager().shutdown();
                    socialResetResult = "true";
                } catch (Exception e) {
                    L.e("error", "An error occured on logout", e);
                }
                new Handler(Looper.getMainLooper()).post(hideProgressListener);
                new Handler(Looper.getMainLooper()).post(foursquareLogoutResultReady);
            }
        }, Strings.build("logout foursquare", "->", "logoutFoursquare()"));
        thread.start();
    }

    private static Runnable foursquareLogoutResultReady = new Runnable() {
        @Override
        public void run() {
            PreferenceManager prefMan = PreferenceManager.get();
            if (socialResetResult != null) {
                socialResetResult = null;
                prefMan.setBoolean("isLoggedInFoursquare", false);
                prefMan.setString("token", "");
                GATrackingHelper.trackFoursquareLogout();
                MoroToast.makeText(R.string.logged_out_msg, Toast.LENGTH_SHORT, 215132);

                Intent startIntent = activity.getIntent();
                // Result code 110 tells the calling activity that the Foursquare logout finished.
                activity.setResult(110, activity.getIntent());
                activity.startActivity(startIntent);
                activity.finish();
            } else {
                MoroToast.makeText(R.string.logged_out_error, Toast.LENGTH_SHORT, 215132);
            }
        }
    };
}
