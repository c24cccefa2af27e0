package com.zalralor.framework;

import android.os.Bundle;

import com.zalralor.app_9953.R;

/**
 * A plain screen: the toolbar with the "title" it is given.
 */
public abstract class ScreenActivity extends BaseActivity {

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
