package com.zalralor.devpackage.music;

import android.os.Bundle;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;

/**
 * The discography as a coverflow. Opens with the "title" it is given.
 */
public class DiscographyCoverflowActivity extends BaseActivity {

  @Override
  public String getController() {
    return "DiscViewController";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_screen);
    init();
    configToolBar();
  }
}
