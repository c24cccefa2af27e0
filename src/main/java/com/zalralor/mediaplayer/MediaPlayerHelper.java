/*
 * Runs a single app-wide player over a copied playlist: play or playNextItem picks an index,
 * playItem releases the old MediaPlayer and prepares a new one asynchronously, and the prepare,
 * completion and error callbacks move the state on. Each change goes through setState, which
 * stores it, or notifyState, which only announces it, and both post the observer loop to the main
 * looper. togglePlay and pause branch on the stored state, so they depend on those steps keeping
 * it current.
 */
package com.zalralor.mediaplayer;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.zalralor.app_9953.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's player. It plays a playlist of DataRows (the audio at K_AUDIO_URL) one item at a time,
 * with one MediaPlayer per item, and tells its observers of every change on the main thread.
 */
public class MediaPlayerHelper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	public static final String TAG = MediaPlayerHelper.class.getName();

	private static MediaPlayerHelper instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Copy-on-write, so observers may register or unregister while a posted loop walks the list.
	 */
	private final List<MediaPlayerObserverAdapter> observers = new CopyOnWriteArrayList<>();
	private List<DataRow> playlist = new ArrayList<>();
	/**
	 * Stays -1 until the first play; getCurrentPlayingItem returns null while it is out of range.
	 */
	private int currentIndex = -1;
	private MediaPlayer mediaPlayer;
	private MediaPlayerStates state = MediaPlayerStates.IDLE;

	private MediaPlayerHelper() {
	}

	public static MediaPlayerHelper getInstance() {
		// Created lazily on the first call and kept for the life of the process.
		if (instance == null) {
			instance = new MediaPlayerHelper();
		}
		return instance;
	}

	public void registerObserver(MediaPlayerObserverAdapter observer) {
		if (!observers.contains(observer))
			observers.add(observer);
	}

	public void unRegisterObserver(MediaPlayerObserverAdapter observer) {
		observers.remove(observer);
	}

	/**
	 * Takes the playlist and plays its item at index. The notification service is started here,
	 * before preparing, so that it observes the PLAYING state that follows.
	 */
	public void play(List<DataRow> playlist, int index) {
		this.playlist = new ArrayList<>(playlist);
		// SHOW_NEXT and HIDE_NEXT only go to observers and never become the stored state; a
		// one-item playlist hides next.
		notifyState(this.playlist.size() > 1 ? MediaPlayerStates.SHOW_NEXT : MediaPlayerStates.HIDE_NEXT);
		App.get().startService(new Intent(App.get(), MediaPlayerNotificationService.class));
		playItem(index);
	}

	public List<DataRow> getPlaylist() {
		return playlist;
	}

	public int getPlaylistCount() {
		return playlist.size();
	}

	public DataRow getCurrentPlayingItem() {
		return currentIndex >= 0 && currentIndex < playlist.size() ? playlist.get(currentIndex) : null;
	}

	public boolean isPlaying() {
		return state == MediaPlayerStates.PLAYING;
	}

	public void togglePlay() {
		switch (state) {
			case PLAYING:
				pause();
				break;
			case PAUSED:
			case COMPLETED:
				start();
				break;
			case LOADING:
				break;
			default:
				// IDLE or DESTROYED: the item has no prepared player, so it is loaded again.
				if (getCurrentPlayingItem() != null)
					playItem(currentIndex);
		}
	}

	/**
	 * Pauses playback; while an item is still loading, the loading is dropped instead.
	 */
	public void pause() {
		if (state == MediaPlayerStates.PLAYING) {
			mediaPlayer.pause();
			setState(MediaPlayerStates.PAUSED);
		} else if (state == MediaPlayerStates.LOADING) {
			// reset drops the pending prepare, so onPrepared does not start the item later.
			mediaPlayer.reset();
			setState(MediaPlayerStates.IDLE);
		}
	}

	/**
	 * Plays the next item, after the last one the first.
	 */
	public void playNextItem() {
		// Wraps with modulo: at index 2 of 3 items, (2 + 1) % 3 plays index 0.
		if (!playlist.isEmpty())
			playItem((currentIndex + 1) % playlist.size());
	}

	private void playItem(int index) {
		currentIndex = index;
		// Releasing first frees the previous item's player and announces DESTROYED before the new
		// item's LOADING.
		releasePlayer();

		String url = getCurrentPlayingItem().getValue(R.string.K_AUDIO_URL);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setWakeMode(App.get(), PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			// LOADING is set once preparing is under way; onPrepared then calls start, which sets
			// PLAYING.
			setState(MediaPlayerStates.LOADING);
		} catch (IOException e) {
			L.e(TAG, "Cannot play " + url, e);
			setState(MediaPlayerStates.IDLE);
		}
		// Posted whether or not preparing began, so observers refresh the title for the new index.
		notifyState(MediaPlayerStates.REFRESH_TITLE);
	}

	private void start() {
		mediaPlayer.start();
		setState(MediaPlayerStates.PLAYING);
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			setState(MediaPlayerStates.DESTROYED);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(MediaPlayerStates.COMPLETED);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		L.e(TAG, "MediaPlayer error " + what + ", " + extra);
		releasePlayer();
		// An I/O error or no active connection also tells observers the network is down.
		if (extra == MediaPlayer.MEDIA_ERROR_IO || !Utils.isNetworkUp())
			notifyNetworkState(false);
		// Returning true marks the error handled, so MediaPlayer does not go on to call
		// onCompletion; the state stays DESTROYED from releasePlayer until togglePlay reloads the
		// item.
		return true;
	}

	private void setState(MediaPlayerStates newState) {
		state = newState;
		notifyState(newState);
	}

	private void notifyState(final MediaPlayerStates newState) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (MediaPlayerObserverAdapter observer : observers)
					observer.handleStateChanged(newState);
			}
		});
	}

	private void notifyNetworkState(final boolean isNetworkUp) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (MediaPlayerObserverAdapter observer : observers)
					observer.handleNetworkStateChanged(isNetworkUp);
			}
		});
	}
}
