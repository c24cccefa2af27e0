/*
 * Keeps an ongoing media-player notification in step with the shared MediaPlayerHelper and runs
 * the service in the foreground while it shows. onCreate registers an observer with the helper,
 * and the helper's state callbacks create, rebuild, blank or hide the notification. Its
 * RemoteViews buttons send intents back to this service, and onStartCommand turns them into helper
 * calls. The builder, RemoteViews and notification fields are shared state: createNotification,
 * called on the first PLAYING state, must set mBuilder before any rebuild, and a null notification
 * field means nothing is shown. A Wi-Fi lock is taken when the notification is created and
 * released when it is removed.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.app_9953.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.AbstractService;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class MediaPlayerNotificationService extends AbstractService {
	public static final String TAG = MediaPlayerNotificationService.class.getName();
	
	/**
	 * Each notification button sends one of these actions to this service, and onStartCommand
	 * dispatches on them.
	 */
	public static final String ACTION_PLAY = "com.zalralor.devpackage.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.zalralor.devpackage.ACTION_PAUSE";
    public static final String ACTION_NEXT = "com.zalralor.devpackage.ACTION_NEXT";
    public static final String ACTION_CANCEL = "com.zalralor.devpackage.ACTION_CANCEL";
	
	/**
	 * Acquired in createNotification and released in removeNotification.
	 */
	private WifiManager.WifiLock wifiLock;
	private NotificationCompat.Builder mBuilder;
	/**
	 * Null means no notification is posted; updateNotification and most observer handlers do
	 * nothing in that case.
	 */
	private Notification notification;
	private NotificationManager notificationMan;
	/**
	 * One RemoteViews is reused across rebuilds; buildNotificationPlayer creates it lazily.
	 */
	private RemoteViews notificationPlayer;
	/**
	 * URL of the most recently requested thumbnail, checked by the image callback to drop stale
	 * loads.
	 */
	private String notificationThumbUrl;
	private MediaPlayerHelper mediaPlayerHelper;
	private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();
	
	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayerHelper = MediaPlayerHelper.getInstance();
		// Paired with unRegisterObserver in onDestroy.
		mediaPlayerHelper.registerObserver(observer);
		notificationMan = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
		L.d(TAG, "onCreate()");
	}
	
	@Override
	public void onDestroy() {
		removeNotification();
		mediaPlayerHelper.unRegisterObserver(observer);
		stopSelf();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		// A sticky service restarted by the system can receive a null intent; then no action runs.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_PLAY.equals(action)) {
				// Play and pause check isPlaying first because togglePlay flips the state, so a
				// stale button tap cannot invert playback.
				if (!mediaPlayerHelper.isPlaying()){
					mediaPlayerHelper.togglePlay();
					GATrackingHelper.trackPlayTrack();
				}
			} else if (ACTION_PAUSE.equals(action)) {
				if (mediaPlayerHelper.isPlaying())
					mediaPlayerHelper.togglePlay();
			} else if (ACTION_NEXT.equals(action)) {
				mediaPlayerHelper.playNextItem();
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancel pauses and removes the notification, but the service itself keeps
				// running.
				mediaPlayerHelper.pause();
				removeNotification();
			}
		}
		return START_STICKY;
	}
	
	/**
	 * Only changes the views; the caller must repost with updateNotification for the change to
	 * appear.
	 */
	private void showPlay() {
		if (notificationPlayer != null) {
			notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE);
			notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE);
		}
	}
	
	private void showPause() {
		if (notificationPlayer != null) {
			notificationPlayer.setViewVisibility(R.id.play_button, View.GONE);
			notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE);
		}
	}
	
	private void buildNotification() {
		DataRow currentItem = mediaPlayerHelper.getCurrentPlayingItem();
		String guid = currentItem.getValue(R.string.K_GUID);
		String songTitle = currentItem.getValue(R.string.K_TITLE);
		String artist = currentItem.getValue(R.string.K_ARTIST);
		String thumbUrl = UrlUtils.getListImageUrl(currentItem);

		
		CharSequence tickerText = buildTickerText(artist, songTitle);
		mBuilder.setTicker(tickerText);
		mBuilder.setContent(buildNotificationPlayer(artist, songTitle, thumbUrl));

		// A tap opens MusicDetailActivity when the has_music_section preference is true, otherwise
		// HomeActivity; the extras identify the current track.
		Class<?> c = prefMan.getBoolean("has_music_section") ? MusicDetailActivity.class : HomeActivity.class;

		Intent notificationIntent = new Intent(this, c);
		notificationIntent.putExtra("guid", guid);
		notificationIntent.putExtra("artist", artist);
		notificationIntent.putExtra("song", songTitle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT replaces the extras of the existing request-code-0 PendingIntent, so
		// a tap opens the current track rather than an earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(contentIntent);
		// Only stores the result; callers post it through startForeground or updateNotification.
		notification = mBuilder.build();
	}

	private void clearNotification(){
		// Shows the loading text with an empty artist. The null URL also resets
		// notificationThumbUrl, so a pending image callback returns without applying its bitmap.
		mBuilder.setContent(buildNotificationPlayer("", getString(R.string.loading), null));
		notification = mBuilder.build();
		updateNotification();
	}
	
	private String buildTickerText(String artist, String songTitle) {
		// For example, "<now_playing text> Song - Artist".
		return Strings.build(getResources().getString(R.string.now_playing), " ", songTitle, " ", "-", " ", artist);
	}
	
	private RemoteViews buildNotificationPlayer(String artist, String songTitle,  String thumbUrl) {
		if (notificationPlayer == null) {
			notificationPlayer = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_player);
		}
		notificationPlayer.setTextViewText(R.id.track, songTitle);
		notificationPlayer.setTextViewText(R.id.artist, artist);

		// The default icon is set first so an old bitmap does not remain while the new image
		// loads, or when there is no URL.
		notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);
		notificationThumbUrl = thumbUrl;

		if (!Utils.isEmpty(thumbUrl)) {
			Glide.with(getApplicationContext()).load(thumbUrl).asBitmap().centerCrop().skipMemoryCache(true)
					.error(Utils.getPlaceholderId()).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					// Arrives asynchronously after the build, so it has to re-post.
					// updateNotification does nothing if the notification was removed in the
					// meantime. A late image of an earlier track is dropped.
					if (!thumbUrl.equals(notificationThumbUrl)) {
						return;
					}
					notificationPlayer.setImageViewBitmap(R.id.thumbnail, resource);
					updateNotification();
				}
			});
		}

		if (mediaPlayerHelper.isPlaying()) {
			showPause();
		} else {
			showPlay();
		}
		
		// The next button shows only for more than one playlist item; a count of 1 hides it.
		if (mediaPlayerHelper.getPlaylistCount() > 1) {
        	notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
        } else {
        	notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
        }
		
		//Play button
		Intent playIntent = new Intent(this, MediaPlayerNotificationService.class);
		playIntent.setAction(ACTION_PLAY);
		// All four buttons use request code 0 and no flags. Their different actions make the
		// intents distinct, so each button gets its own PendingIntent.
		PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.play_button, playPendingIntent);
		//Pause button
		Intent pauseIntent = new Intent(this, MediaPlayerNotificationService.class);
		pauseIntent.setAction(ACTION_PAUSE);
		PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pausePendingIntent);
		//next button
		Intent nextIntent = new Intent(this, MediaPlayerNotificationService.class);
		nextIntent.setAction(ACTION_NEXT);
		PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.next_button, nextPendingIntent);
		//Close button
		Intent closeIntent = new Intent(this, MediaPlayerNotificationService.class);
		closeIntent.setAction(ACTION_CANCEL);
		PendingIntent closePendingIntent = PendingIntent.getService(this, 0, closeIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.cancel_button, closePendingIntent);
		
		return notificationPlayer;
	}
	
	private void createNotification() {
		try {
			// The builder is created only here; buildNotification and clearNotification both
			// depend on it.
			mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setSmallIcon(R.drawable.notification_icon);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setOngoing(true);

			buildNotification();
			// The notification ID is TAG.hashCode(), the same one cancel and notify use, so they
			// all address this notification.
			startForeground(TAG.hashCode(), notification);

			//lock wifi
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");
			if(!wifiLock.isHeld())
				wifiLock.acquire();
		} catch(Exception e) {
			L.e(TAG, "Error in createNotification", e);
		}
	}

	private void removeNotification(){
		stopForeground(true);
		notificationMan.cancel(TAG.hashCode());
		// Clearing this makes later updates no-ops until the next PLAYING state creates a new
		// notification.
		notification = null;
		
		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
	}
	
	private void updateNotification() {
		// This null check is what lets a late image callback after removal do nothing.
		if (notification != null)
			notificationMan.notify(TAG.hashCode(), notification);
	}
	
	/**
	 * Media Player Observer
	 */
	private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {
		
		@Override
		public void handleStateChanged(MediaPlayerStates state) {
			L.d(TAG, "********* New Play State "+state.toString());
			
			switch (state) {
				case PLAYING:
					makeControlsForPlayingState();
					break;
				case PAUSED:
					makeControlsForPausedState();
					break;
				case LOADING:
					makeControlsForLoadingState();
					break;
				// COMPLETED and IDLE are shown the same way as PAUSED.
				case COMPLETED:
					makeControlsForPausedState();
					break;
				case IDLE:
					makeControlsForPausedState();
					break;
				case REFRESH_TITLE:
					updatePlayerContent(false);
					break;
				// DESTROYED shows the loading placeholder; it does not remove the notification.
				case DESTROYED:
					updatePlayerContent(true);
					break;
				case SHOW_NEXT:
					showNextControls();
					break;
				case HIDE_NEXT:
					hideNextControls();
					break;
				// Any other state shows the loading placeholder.
				default:
					makeControlsForLoadingState();
			}
		}

		@Override
		public void handleNetworkStateChanged(boolean isNetworkUp) {
			// Regardless of isNetworkUp, the play button is shown and then the notification and
			// Wi-Fi lock are removed.
			makeControlsForPausedState();
			removeNotification();
		}
		
		private void hideNextControls() {
			if (notificationPlayer != null) {
	        	notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
	        	updateNotification();
	        }

		}
		
		private void showNextControls() {
	        if (notificationPlayer != null) {
	        	notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
	        	updateNotification();
	        }
		}
		
		/**
		 * Does nothing when no notification is shown. With clear set, it shows the loading
		 * placeholder; otherwise it rebuilds from the current item and reposts.
		 */
		private void updatePlayerContent(boolean clear) {
			if (notification != null) {
				if (clear){
					clearNotification();
				} else {
					buildNotification();
					updateNotification();
				}
			}
		}
		
		private void makeControlsForLoadingState() {
			updatePlayerContent(true);
		}
		
		private void makeControlsForPausedState() {
			if (notification != null) {
				showPlay();
				updateNotification();
			}
		}
		
		/**
		 * The first PLAYING state creates the notification and starts the foreground. Later ones
		 * switch to the pause button and rebuild, and the rebuild sets play or pause again from
		 * isPlaying.
		 */
		private void makeControlsForPlayingState() {
			if (notification == null)
				createNotification();
			else {
				showPause();
				updatePlayerContent(false);
			}
		}
	}
}
