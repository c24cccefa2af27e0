package com.zalralor.framework;

/**
 * Runs on the main thread once a screen's data has arrived.
 */
public abstract class DataReadyRunnable extends StateCheckRunnable {
}
