package com.zalralor.devpackage.music;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.bumptech.glide.Glide;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;

/**
 * A track's detail page, as the player notification opens it (extras "guid", "artist", "song"):
 * the song and artist in the header with the action panel, and the track's comments. The header
 * image and the buy button come from the track's row in the player's playlist, when it is there.
 */
public class MusicDetailActivity extends BaseDetailActivity {

  @Override
  public String getController() {
    return "MusicViewController";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_music_detail);
    title = getIntent().getStringExtra("song");
    setTitle(title);
    DataRow track = findPlayingTrack();
    if (track != null) {
      imageUrl = UrlUtils.getListImageUrl(track);
    }

    init();
    configToolBar();
    initAppBar(false);
    titleTV.setText(title);
    descriptionTV.setText(getIntent().getStringExtra("artist"));

    TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), this);
    adapter.addTab(new CommentsListFragment(), getString(R.string.comments));
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    viewPager.setAdapter(adapter);
    tabLayout.setupWithViewPager(viewPager);
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
    }

    Glide.with(this).load(imageUrl).centerCrop().placeholder(Utils.getPlaceholderId()).into(thumbnailIV);
    if (track != null) {
      setBlurredHeaderImage(imageUrl);
      buyButton = setupBuyButton(track.getValue(R.string.K_BUY_URL), R.string.buy, GAAction.BUY_TRACK);
    }
  }

  /**
   * The row of this track in the playlist the player holds, or null.
   */
  private DataRow findPlayingTrack() {
    for (DataRow row : MediaPlayerHelper.getInstance().getPlaylist()) {
      if (getGuid() != null && getGuid().equals(row.getValue(R.string.K_GUID))) {
        return row;
      }
    }
    return null;
  }
}
