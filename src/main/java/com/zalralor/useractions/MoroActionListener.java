package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

/**
 * A user action started from a view: a click runs execute() for the activity it belongs to.
 */
public abstract class MoroActionListener implements View.OnClickListener {

  protected Activity activity;

  public MoroActionListener(Activity activity) {
    this.activity = activity;
  }

  public abstract void execute();

  @Override
  public void onClick(View v) {
    execute();
  }
}
