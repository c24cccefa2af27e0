/*
 * States and signals of media playback, as plain enum constants.
 */
package com.zalralor.constants;

public enum MediaPlayerStates {
  PLAYING, PAUSED, LOADING, COMPLETED, IDLE, REFRESH_TITLE, DESTROYED, SHOW_NEXT, HIDE_NEXT
}
