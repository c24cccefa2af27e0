/*
 * Turns a tap into an invitation. execute() reads the configured share services and shows them as
 * a list, unless there are none. The chosen name goes to invite(), which builds the app's invite
 * link from the server URL and app id. A Facebook choice goes through the SDK's invite dialog,
 * whose callback stays inert until the hosting activity forwards its activity results to the
 * CallbackManager handed over here. Any other choice opens the system chooser with a plain-text
 * message carrying the same link.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.zalralor.app_9953.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;

import java.util.List;

/**
 * Invites friends to the app. execute() lets the user choose one of the share services; invite()
 * sends the invitation through it: Facebook through the SDK's invite dialog, whose result the
 * activity hands to the CallbackManager it is given (FacebookInviteInterface), any other service
 * through a plain share.
 */
public class OnFriendsInviteClickListener extends MoroActionListener {

  public static final String TAG = OnFriendsInviteClickListener.class.getName();

  public interface FacebookInviteInterface {
    void setFacebookInviteCallbackManager(CallbackManager facebookInviteCallbackManager);
  }

  public OnFriendsInviteClickListener(Activity activity) {
    super(activity);
  }

  @Override
  public void execute() {
    // An empty list ends with a toast and no dialog, so the chooser never shows with zero rows.
    final List<String> services = ConfigManager.get().getShareServices();
    if (services.isEmpty()) {
      MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_SHORT);
      return;
    }
    new AlertDialog.Builder(activity)
        .setTitle(R.string.invite_friends)
        .setItems(services.toArray(new String[0]), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // which is the tapped row's index into the array built from services, so it maps back
            // to the same name.
            invite(services.get(which));
          }
        })
        .setNegativeButton(R.string.cancel, null)
        .show();
  }

  public void invite(String accountType) {
    // For example, a server URL S and app id 12 give S/invite/12. The link is built before the
    // branch because both paths send it.
    String link = ConfigManager.get().getValue(R.string.K_SERVER_URL) + "/invite/" + ConfigManager.get().getAppId();

    // Matching ignores case, so "facebook" also takes the SDK path; every other name is shared as
    // text.
    if ("Facebook".equalsIgnoreCase(accountType)) {
      if (!AppInviteDialog.canShow()) {
        MoroToast.makeText(R.string.feature_not_supported, Toast.LENGTH_SHORT);
        return;
      }
      // A fresh manager per invite. It only delivers the dialog's result if the activity passes
      // its onActivityResult data to it, which is why it is handed over below.
      CallbackManager callbackManager = CallbackManager.Factory.create();
      AppInviteDialog dialog = new AppInviteDialog(activity);
      dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
        @Override
        public void onSuccess(AppInviteDialog.Result result) {
          MoroToast.makeText(R.string.invitation_sent, Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException e) {
          L.e(TAG, "Facebook invite failed", e);
          MoroToast.makeText(R.string.invitation_failed, Toast.LENGTH_SHORT);
        }
      });
      // An activity that does not implement the interface still shows the dialog, but its outcome
      // never reaches the callback, so no toast follows.
      if (activity instanceof FacebookInviteInterface) {
        ((FacebookInviteInterface) activity).setFacebookInviteCallbackManager(callbackManager);
      }
      dialog.show(new AppInviteContent.Builder().setApplinkUrl(link).build());
    } else {
      Intent share = new Intent(Intent.ACTION_SEND);
      share.setType("text/plain");
      // The link fills the placeholder of the invitation_text resource.
      share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invitation_text, link));
      activity.startActivity(Intent.createChooser(share, activity.getString(R.string.invite_friends)));
    }
  }
}
