package com.zalralor.devpackage.items;

import android.os.Bundle;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;

/**
 * The directory as a list. Opens with the "title" it is given.
 */
public class DirectoryListActivity extends BaseActivity {

  @Override
  public String getController() {
    return "DirectoryViewController";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_screen);
    init();
    configToolBar();
  }
}
