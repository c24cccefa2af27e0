/*
 * Drives MediaPlayerHelper with playlists of fake tracks, then runs the notification service the
 * helper starts and inspects the notification it posts. start hands the playlist to the helper,
 * catches the service intent and builds the service from it. send feeds button actions straight
 * into onStartCommand. Both then drain the main looper so that posted work has happened before
 * anything is asserted. The notification is looked up by ID, and its RemoteViews are inflated to
 * read track, artist and button visibility.
 */
package com.zalralor.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalralor.app_9953.R;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerNotificationServiceTest {
	/**
	 * The posted notification is expected under the hash of the service's TAG; notification()
	 * looks it up by this id.
	 */
	private static final int ID = MediaPlayerNotificationService.TAG.hashCode();

	private final Application app = RuntimeEnvironment.getApplication();
	private final MediaPlayerHelper helper = MediaPlayerHelper.getInstance();
	private ServiceController<MediaPlayerNotificationService> controller;
	private MediaPlayerNotificationService service;

	@After
	public void tearDown() {
		// controller stays null when a test fails before start builds the service.
		if (controller != null)
			controller.destroy();
	}

	@Test
	public void startedPlaylistPostsOngoingForegroundNotification() {
		start(track("1"), track("2"));

		assertTrue(helper.isPlaying());
		assertEquals(1, notificationManager().getAllNotifications().size());
		Notification n = notification();
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The foreground notification must be the very object posted under ID, not a second copy.
		assertSame(n, shadowOf(service).getLastForegroundNotification());
		assertEquals("Now playing: Song 1 - Artist 1", n.tickerText.toString());
		assertPlayer("Song 1", "Artist 1", true);
		// A two-track playlist has a next track, so next is shown; compare
		// oneTrackPlaylistHidesNext.
		assertEquals(View.VISIBLE, content().findViewById(R.id.next_button).getVisibility());
	}

	@Test
	public void buttonsPausePlaySkipAndClose() {
		start(track("3"), track("4"));

		send(MediaPlayerNotificationService.ACTION_PAUSE);
		assertFalse(helper.isPlaying());
		assertPlayer("Song 3", "Artist 3", false);

		send(MediaPlayerNotificationService.ACTION_PLAY);
		// A second PLAY while already playing is expected to keep playing, not toggle back to
		// pause.
		send(MediaPlayerNotificationService.ACTION_PLAY);
		assertTrue(helper.isPlaying());
		assertPlayer("Song 3", "Artist 3", true);

		send(MediaPlayerNotificationService.ACTION_NEXT);
		// NEXT moves from track 3 to track 4, whose guid is g4.
		assertEquals("g4", helper.getCurrentPlayingItem().getValue(R.string.K_GUID));
		assertTrue(helper.isPlaying());
		assertPlayer("Song 4", "Artist 4", true);

		send(MediaPlayerNotificationService.ACTION_CANCEL);
		assertFalse(helper.isPlaying());
		assertTrue(notificationManager().getAllNotifications().isEmpty());
	}

	@Test
	public void tapOpensMusicDetailWithMusicSectionElseHome() throws Exception {
		// The preference is set before start, so the first notification's tap leads to
		// HomeActivity.
		setMusicSection(false);
		start(track("5"), track("6"));
		assertEquals(HomeActivity.class.getName(), tap().getComponent().getClassName());

		setMusicSection(true);
		// NEXT makes the service post a notification for track 6. The test expects its tap intent
		// to follow the section setting that is now on.
		send(MediaPlayerNotificationService.ACTION_NEXT);
		Intent opened = tap();
		// Reset before the assertions, so a failing one does not leave the preference on.
		setMusicSection(false);
		assertEquals(MusicDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("g6", opened.getStringExtra("guid"));
		assertEquals("Artist 6", opened.getStringExtra("artist"));
		assertEquals("Song 6", opened.getStringExtra("song"));
	}

	@Test
	public void oneTrackPlaylistHidesNext() {
		start(track("7"));

		assertPlayer("Song 7", "Artist 7", true);
		assertEquals(View.GONE, content().findViewById(R.id.next_button).getVisibility());
	}

	private static DataRow track(String n) {
		Map<String, String> values = new HashMap<>();
		values.put("guid", "g" + n);
		values.put("title", "Song " + n);
		values.put("artist", "Artist " + n);
		values.put("audio_url", "http://localhost:8089/track" + n + ".mp3");
		// ShadowMediaPlayer needs media info for each data source or it rejects the URL. Here that
		// is 180000 ms of audio with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(values.get("audio_url")),
				new ShadowMediaPlayer.MediaInfo(180000, 0));
		return new DataRow(values);
	}

	/** Hands the playlist to the player, then runs the service the player started. */
	private void start(DataRow... tracks) {
		helper.play(Arrays.asList(tracks), 0);
		// Robolectric only records the service start, so the test builds and runs the service
		// itself from the recorded intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MediaPlayerNotificationService.class.getName(), started.getComponent().getClassName());
		// Flags 0 and startId 1; later actions from send use startId 2.
		controller = Robolectric.buildService(MediaPlayerNotificationService.class, started).create().startCommand(0, 1);
		service = controller.get();
		idle();
	}

	private void send(String action) {
		// Calls onStartCommand directly rather than through the controller.
		service.onStartCommand(new Intent(app, MediaPlayerNotificationService.class).setAction(action), 0, 2);
		idle();
	}

	private Intent tap() throws Exception {
		// Robolectric records the launched activity instead of showing it, and
		// getNextStartedActivity returns that intent.
		notification().contentIntent.send();
		return shadowOf(app).getNextStartedActivity();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void setMusicSection(boolean on) {
		PreferenceManager.get().setBoolean(PreferenceManager.Preferences.HAS_MUSIC_SECTION, on);
	}

	private org.robolectric.shadows.ShadowNotificationManager notificationManager() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Notification notification() {
		return notificationManager().getNotification(ID);
	}

	private View content() {
		// Inflating the RemoteViews into real views lets the test read texts and visibilities.
		return notification().contentView.apply(app, new FrameLayout(app));
	}

	private void assertPlayer(String track, String artist, boolean playing) {
		View v = content();
		assertEquals(track, ((TextView) v.findViewById(R.id.track)).getText().toString());
		assertEquals(artist, ((TextView) v.findViewById(R.id.artist)).getText().toString());
		// Exactly one of pause and play is expected visible: pause while playing, play while
		// paused.
		assertEquals(playing ? View.VISIBLE : View.GONE, v.findViewById(R.id.pause_button).getVisibility());
		assertEquals(playing ? View.GONE : View.VISIBLE, v.findViewById(R.id.play_button).getVisibility());
	}
}
