/*
 * Opens a profile when an avatar is clicked, long-clicked or picked from a list. All three events
 * go through onClick, which first checks the network, then prefers the app's user profile and
 * falls back to the Twitter page in WebActivity.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zalralor.app_9953.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.user.UserProfileActivity;

public class OnAvatarClickListener implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener{

  private String userId;
  private String twitterProfileId;
  private Activity activity;

  public OnAvatarClickListener(Activity activity, String userId) {
    super();
    this.userId = userId;
    this.activity = activity;
  }

  public OnAvatarClickListener(Activity activity, String userId, String twitterProfileId) {
    super();
    this.userId = userId;
    this.twitterProfileId = twitterProfileId;
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View view) {
    onClick(view);
    // Returning true consumes the long press, so no further long-click handling runs.
    return true;
  }

  @Override
  public void onClick(View view) {
    if(!Utils.isNetworkUp()) {
      MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
      return;
    }

    Intent intent = null;

    // An empty or null userId falls through to the Twitter id; with neither set, or with no
    // activity, the click does nothing.
    if(!Utils.isEmpty(userId)){
      intent = new Intent(App.get(), UserProfileActivity.class);
      intent.putExtra("userId", userId);
    } else if(twitterProfileId != null) {
      String url = ConfigManager.get().getTwitterAccountUrl(twitterProfileId);

      intent = new Intent(App.get(), WebActivity.class);
      intent.putExtra("title", "twitter");
      intent.putExtra("url", url);
    }
    if(intent != null && activity != null) {
      activity.startActivity(intent);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Position and id are ignored, so the same target opens for every row.
    onClick(view);
  }
}
