package com.zalralor.ga;

/**
 * Screens reported to the analytics log.
 */
public enum GAScreen {
  MY_PROFILE, INVITE_FRIENDS, FOLLOWING, FOLLOWERS, BLOCKED, MUSIC_DETAIL, DETAIL
}
