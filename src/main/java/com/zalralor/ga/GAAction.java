package com.zalralor.ga;

/**
 * Buy actions reported to the analytics log.
 */
public enum GAAction {
  BUY_TRACK
}
