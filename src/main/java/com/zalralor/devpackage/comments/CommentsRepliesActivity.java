package com.zalralor.devpackage.comments;

import android.os.Bundle;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;

/**
 * The replies to a comment. Opens with the "title" it is given.
 */
public class CommentsRepliesActivity extends BaseActivity {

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
