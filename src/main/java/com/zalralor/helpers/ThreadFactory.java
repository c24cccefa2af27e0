/*
 * Makes daemon threads with a given name; the caller starts them.
 */
package com.zalralor.helpers;

/**
 * Creates named background threads.
 */
public class ThreadFactory {

  private ThreadFactory() {}

  public static Thread newThread(Runnable runnable, String name) {
    Thread thread = new Thread(runnable, name);
    thread.setDaemon(true);
    return thread;
  }
}
