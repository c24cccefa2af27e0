/*
 * On a tap, records a share event for the given screen, then builds a text intent. Its subject is
 * the activity title, and its body is the title, a space and the link ConfigManager gives for the
 * share type and guid. The user then picks the target app from the chooser.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalralor.app_9953.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Strings;

/**
 * Shares the item: a chooser of the apps that take text, given the screen's title and the item's
 * link.
 */
public class OnShareClickListener implements View.OnClickListener {

  private final Activity activity;
  private final String guid;
  private final String shareType;
  private final GAScreen screen;

  public OnShareClickListener(Activity activity, String guid, String shareType, GAScreen screen) {
    this.activity = activity;
    this.guid = guid;
    this.shareType = shareType;
    this.screen = screen;
  }

  @Override
  public void onClick(View v) {
    GATrackingHelper.trackShare(screen);
    // valueOf turns a null title into the text "null" rather than throwing.
    String title = String.valueOf(activity.getTitle());
    String link = ConfigManager.get().getShareUrl(shareType, guid);
    Intent send = new Intent(Intent.ACTION_SEND);
    send.setType("text/plain");
    send.putExtra(Intent.EXTRA_SUBJECT, title);
    // For title T and link L the body is "T L".
    send.putExtra(Intent.EXTRA_TEXT, Strings.build(title, " ", link));
    activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
  }
}
