package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * Observer of MediaPlayerHelper. Both calls arrive on the main thread; override the ones needed.
 */
public class MediaPlayerObserverAdapter {

	public void handleStateChanged(MediaPlayerStates state) {
	}

	public void handleNetworkStateChanged(boolean isNetworkUp) {
	}
}
