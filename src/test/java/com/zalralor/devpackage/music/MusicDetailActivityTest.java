/*
 * Robolectric tests of the music detail screen. Each test starts the screen through start() with a
 * fixed artist and song and a guid unique to the test instance, then waits until the likes and
 * comments counters hold text. The helpers reach the action panel's buttons by position (share,
 * favorite, like, comment) and each ActionButton's views by child index, icon first and counter
 * second, so they depend on that layout. waitFor polls a condition while running the main looper,
 * because replies to the local server URLs used here arrive on background threads and post back.
 */
package com.zalralor.devpackage.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.squareup.otto.Subscribe;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;
import com.zalralor.views.ActionButton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MusicDetailActivityTest {

  /**
   * A new random guid per instance keeps favorite keys, likes and comments from earlier runs out
   * of these assertions.
   */
  private final String guid = "detail-" + UUID.randomUUID();

  @Test
  public void showsSongArtistAndActionPanel() throws Exception {
    Activity a = start();
    assertEquals("Sun Song", text(a, R.id.news_title));
    assertEquals("Ann Artist", text(a, R.id.news_date));
    assertEquals("Sun Song", text(a, R.id.toolbar_title));
    ViewGroup panel = (ViewGroup) a.findViewById(R.id.action_panel);
    // The expected order of the panel's four buttons; the indices passed to button() below follow
    // it.
    int[] icons = {R.string.icon_share, R.string.icon_favorite, R.string.icon_like, R.string.icon_comment};
    assertEquals(icons.length, panel.getChildCount());
    for (int i = 0; i < icons.length; i++) {
      // Child 0 of each button is its icon text view.
      assertEquals(a.getString(icons[i]), ((TextView) button(a, i).getChildAt(0)).getText().toString());
    }
  }

  @Test
  public void favoriteAndLikeToggleAndAreReadBackOnStart() throws Exception {
    Activity a = start();
    // Index 1 is the favorite button.
    button(a, 1).performClick();
    assertTrue(button(a, 1).isSelected());
    assertTrue(PreferenceManager.get().getBoolean("favortie_MusicViewController_" + guid));
    // A second start with the same guid must read the stored preference back and show the button
    // selected.
    assertTrue(button(start(), 1).isSelected());

    final ActionButton like = button(a, 2);
    // The like round-trips through the server, so the counter and selection are polled rather than
    // checked at once.
    like.performClick();
    waitFor(() -> "1".equals(counter(like)) && like.isSelected());
    // A fresh screen must read the like back from the server on start.
    final ActionButton likeAgain = button(start(), 2);
    waitFor(() -> "1".equals(counter(likeAgain)) && likeAgain.isSelected());
    likeAgain.performClick();
    // The second tap is expected to hide the counter, which counter() reports as "", and to
    // deselect the button.
    waitFor(() -> "".equals(counter(likeAgain)) && !likeAgain.isSelected());
  }

  @Test
  public void commentFocusesFieldAndPostedCommentIsListedAndCounted() throws Exception {
    Activity a = start();
    // Tapping the comment button is expected to select the first tab, focus the field and open the
    // soft keyboard.
    button(a, 3).performClick();
    TabLayout tabs = (TabLayout) a.findViewById(R.id.tabs);
    assertTrue(tabs.getTabAt(0).isSelected() && tabs.getTabAt(0).getCustomView().isSelected());
    EditText field = (EditText) a.findViewById(R.id.comment_field);
    assertTrue(field.hasFocus());
    InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
    assertTrue(shadowOf(imm).isSoftInputVisible());

    field.setText("What a tune");
    a.findViewById(R.id.post_button).performClick();
    final ListView list = (ListView) a.findViewById(R.id.comments_list);
    final ActionButton comment = button(a, 3);
    // The post goes to the server, so both the listed comment and the counter value are awaited.
    waitFor(() -> list.getCount() == 1 && "1".equals(counter(comment)));
    // The row's text is only checked to end with the comment.
    assertTrue(list.getItemAtPosition(0).toString().endsWith("What a tune"));
    // The field is expected to be cleared after posting.
    assertEquals("", field.getText().toString());
  }

  @Test
  public void thumbnailBuyLinkAndActivityResults() throws Exception {
    Map<String, String> values = new HashMap<>();
    values.put("guid", guid);
    values.put("image_url", "http://localhost:8089/img/" + guid + ".jpg");
    values.put("buy_url", "http://localhost:8089/buy/" + guid);
    values.put("audio_url", "http://localhost:8089/audio/" + guid + ".mp3");
    // Registers the audio source with the shadow player (1000 ms, no delay) so play() can prepare
    // it.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(values.get("audio_url")), new ShadowMediaPlayer.MediaInfo(1000, 0));
    // The test expects the screen to take the image and buy links asserted below from this playing
    // row.
    MediaPlayerHelper.getInstance().play(Arrays.asList(new DataRow(values)), 0);
    MusicDetailActivity a = start();

    a.findViewById(R.id.thumbnail_iv).performClick();
    Intent photo = shadowOf(a).getNextStartedActivity();
    assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
    assertEquals(values.get("image_url"), photo.getStringExtra("thumbnail"));

    ViewGroup toolbar = (ViewGroup) a.findViewById(R.id.toolbar_view);
    // The buy button is expected as the toolbar's last child, with its first child holding the
    // label.
    View buy = toolbar.getChildAt(toolbar.getChildCount() - 1);
    assertEquals("BUY", ((TextView) ((ViewGroup) buy).getChildAt(0)).getText().toString());
    buy.performClick();
    assertEquals(Uri.parse(values.get("buy_url")), shadowOf(a).getNextStartedActivity().getData());
    // Clearing the active network makes the next buy tap show the offline toast and start nothing.
    shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    buy.performClick();
    assertEquals(a.getString(R.string.not_available_offline), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(a).getNextStartedActivity());

    final List<Integer> busCodes = new ArrayList<>();
    Object listener = new Object() {
      @Subscribe
      public void onEvent(ActivityResultEvent event) {
        busCodes.add(event.getRequestCode());
      }
    };
    // Subscribes to the bus to see which activity results the screen passes on.
    ActivityResultBus.getInstance().register(listener);
    List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("device_id", "quiet-device"),
        new BasicNameValuePair("comment", "From elsewhere"));
    // A comment posted directly, as if from another device, so that a later refresh has one to
    // list.
    HttpClient.get().postRequest("http://localhost:8089/comments?guid=" + guid, form);
    // Request code 140 with RESULT_CANCELED is expected to reach no subscriber.
    a.onActivityResult(140, Activity.RESULT_CANCELED, null);
    idle();
    assertTrue(busCodes.isEmpty());
    // Code 7 with RESULT_OK is expected both to go out on the bus and to reload the comments,
    // bringing in the one posted above.
    a.onActivityResult(7, Activity.RESULT_OK, null);
    final ListView list = (ListView) a.findViewById(R.id.comments_list);
    waitFor(() -> list.getCount() == 1);
    ActivityResultBus.getInstance().unregister(listener);
    assertEquals(Arrays.asList(7), busCodes);
  }

  private MusicDetailActivity start() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicDetailActivity.class)
        .putExtra("guid", guid).putExtra("artist", "Ann Artist").putExtra("song", "Sun Song")
        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // setup() runs the full create, start and resume sequence before the counters are awaited.
    final MusicDetailActivity a = Robolectric.buildActivity(MusicDetailActivity.class, intent).setup().get();
    // the likes count and the comments, read on start, have arrived once their counters hold text
    waitFor(() -> counterText(a, 2).length() > 0 && counterText(a, 3).length() > 0);
    return a;
  }

  private static ActionButton button(Activity a, int index) {
    return (ActionButton) ((ViewGroup) a.findViewById(R.id.action_panel)).getChildAt(index);
  }

  private static String counterText(Activity a, int index) {
    return ((TextView) button(a, index).getChildAt(1)).getText().toString();
  }

  /** The counter's text while it is shown, else "". */
  private static String counter(ActionButton button) {
    // Child 1 is the counter. A hidden counter reads as "" even if it still holds text, which is
    // how the unlike case is told apart.
    TextView counter = (TextView) button.getChildAt(1);
    return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void waitFor(Callable<Boolean> condition) throws Exception {
    // Waits five seconds at most, polling every 20 ms. Each round first runs whatever background
    // threads posted to the main looper.
    long end = System.currentTimeMillis() + 5000;
    while (!condition.call()) {
      // Fails with "timed out" only once the deadline has passed and the condition is still false.
      assertFalse("timed out", System.currentTimeMillis() > end);
      idle();
      Thread.sleep(20);
    }
  }
}
