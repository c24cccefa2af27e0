package com.zalralor.framework;

/**
 * A Runnable that does its work only while it is enabled, so a late post does nothing once its
 * owner is gone.
 */
public abstract class StateCheckRunnable implements Runnable {

  private volatile boolean enabled = true;

  public abstract void execute();

  @Override
  public void run() {
    if (enabled) {
      execute();
    }
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
