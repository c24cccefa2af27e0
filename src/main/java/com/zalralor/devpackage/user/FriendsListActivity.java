package com.zalralor.devpackage.user;

import android.os.Bundle;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;

/**
 * A list of friends. Opens with the "title" it is given.
 */
public class FriendsListActivity extends BaseActivity {

  @Override
  public String getController() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_screen);
    init();
    configToolBar();
  }
}
