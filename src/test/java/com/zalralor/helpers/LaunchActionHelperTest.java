package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.CrowdPixLibraryAndroid.CrowdPixLibraryAndroid;
import com.zalralor.app_9953.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.items.DirectoryCoverflowActivity;
import com.zalralor.devpackage.items.DirectoryListActivity;
import com.zalralor.devpackage.music.DiscographyCoverflowActivity;
import com.zalralor.devpackage.music.DiscographyListActivity;
import com.zalralor.devpackage.user.MessagesRepliesActivity;
import com.zalralor.devpackage.user.UserProfileActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActionHelperTest {

  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
  }

  private Intent open(String url) {
    // The fourth argument becomes the title of a web screen and the third the initiator extra, as
    // the asserts below show.
    new LaunchActionHelper(activity, url, "Home", "Page").run();
    return shadowOf(activity).getNextStartedActivity();
  }

  private void assertOnlyToast(int textRes, Runnable action) {
    // The reset keeps a toast from an earlier step from passing the check.
    ShadowToast.reset();
    action.run();
    assertEquals(App.get().getString(textRes), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  private void assertDeadLink(final String url) {
    // The three-argument form, without a title.
    assertOnlyToast(R.string.link_dead, () -> new LaunchActionHelper(activity, url, "Home").run());
  }

  private void goOffline() {
    // A null active network makes the app see the device as offline.
    shadowOf((ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
  }

  /**
   * Writes item_view_default into ConfigManager's private config JSON; callers set it back to
   * "list" when done.
   */
  private static void setItemView(String view) throws Exception {
    Field config = ConfigManager.class.getDeclaredField("config");
    config.setAccessible(true);
    ((JSONObject) config.get(ConfigManager.get())).put("item_view_default", view);
  }

  @Test
  public void inAppLinkOpensDiscographyInTheConfiguredView() {
    // Parameters are renamed on the way: category_id becomes mCategoryId and name becomes title.
    Intent intent = open("moro://DiscViewController?guid=12&category_id=3&name=Best");
    // With the default item view, the list variant of the discography screen opens.
    assertEquals(DiscographyListActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("12", intent.getStringExtra("guid"));
    assertEquals("3", intent.getStringExtra("mCategoryId"));
    assertEquals("Best", intent.getStringExtra("title"));
    // The -9 fallback makes sure the extra is really present and equals 0, the type getItemType
    // gives for DiscViewController.
    assertEquals(0, intent.getIntExtra("itemType", -9));
    assertEquals("Home", intent.getStringExtra("initiator"));
  }

  @Test
  public void repliesPhotoAndCrowdPixLinksCarryTheirOwnExtras() throws Exception {
    Intent replies = open("moro://CommentsRepliesViewController?id=5&item_id=9&type_id=photo");
    assertEquals(CommentsRepliesActivity.class.getName(), replies.getComponent().getClassName());
    assertEquals("5", replies.getStringExtra("commentId"));
    assertEquals("9", replies.getStringExtra("itemId"));
    assertEquals("photo", replies.getStringExtra("comment_type"));
    // The comment id goes out twice, as commentId and as guid.
    assertEquals("5", replies.getStringExtra("guid"));

    String image = "http://localhost:8089/img/31.jpg";
    // The image URL sits unencoded in the query, and its own slashes and colon must survive
    // parsing.
    Intent photo = open("moro://FanwallPhotoViewController?image_url=" + image + "&content_guid=31");
    assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
    // the screen's image request (Glide's, kept as the view's tag) loads the link's image
    Object request = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get().findViewById(R.id.photo).getTag();
    // Reads the private model field of the request object found in the view's tag.
    Field model = request.getClass().getDeclaredField("model");
    model.setAccessible(true);
    assertEquals(image, model.get(request));

    Intent messages = open("moro://MessagesRepliesViewController?id=4");
    assertEquals(MessagesRepliesActivity.class.getName(), messages.getComponent().getClassName());
    // The id parameter becomes parentId.
    assertEquals("4", messages.getStringExtra("parentId"));

    Intent crowdPix = open("moro://CrowdPixViewController");
    assertEquals(CrowdPixLibraryAndroid.class.getName(), crowdPix.getComponent().getClassName());
    ConfigManager conf = ConfigManager.get();
    // CrowdPix extras come from config values, not from the link.
    assertEquals(conf.getValue(R.string.K_CROWD_PIX_ACCOUNT_NUMBER), crowdPix.getStringExtra("AccountNumber"));
    assertEquals(conf.getValue(R.string.K_CROWD_PIX_CLIENT_NAME), crowdPix.getStringExtra("ClientName"));
    assertEquals(conf.getValue(R.string.K_CROWD_PIX_SHOW_NAME), crowdPix.getStringExtra("ShowName"));
    assertEquals(conf.getValue(R.string.K_CROWD_PIX_NOTIFICATIONS_TITLE), crowdPix.getStringExtra("NotificationsTitle"));
    assertEquals(conf.getValue(R.string.K_CROWD_PIX_CONTENT_SERVER), crowdPix.getStringExtra("ShowContentServer"));
  }

  @Test
  public void plainLinksOpenTheBrowserScreenAViewHandlerOrADeadLinkToast() {
    Intent web = open("www.example.org/page");
    assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    assertEquals("http://www.example.org/page", web.getStringExtra("url"));
    assertEquals("Page", web.getStringExtra("title"));

    // No activity resolves this geo intent yet, so it is a dead link.
    assertDeadLink("geo:0,0?q=Main+Street");
    // An unknown controller name is a dead link.
    assertDeadLink("moro://NoSuchController?id=1");
    // A guid key with no value is a dead link.
    assertDeadLink("moro://DiscViewController?guid");
    assertDeadLink("");

    // Registers a handler for the exact view intents below, so these links now resolve and open.
    ResolveInfo handler = new ResolveInfo();
    handler.activityInfo = new ActivityInfo();
    handler.activityInfo.packageName = "viewer";
    handler.activityInfo.name = "viewer.View";
    for (String url : new String[]{"geo:0,0?q=Main+Street", "https://play.google.com/store/apps/details?id=a"}) {
      shadowOf(App.get().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), handler);
      Intent view = open(url);
      // The view intent keeps the link unchanged as its data.
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      assertEquals(url, view.getDataString());
    }

    // Offline, a web link gives the offline toast and starts nothing.
    goOffline();
    assertOnlyToast(R.string.not_available_offline, () -> new LaunchActionHelper(activity, "www.example.org/page", "Home").run());
  }

  @Test
  public void avatarOpensTheProfileOrTheTwitterPageWhileOnline() {
    // A non-empty user id opens that user's profile.
    new OnAvatarClickListener(activity, "42").onClick(new View(activity));
    Intent profile = shadowOf(activity).getNextStartedActivity();
    assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
    assertEquals("42", profile.getStringExtra("userId"));

    // With an empty user id and a Twitter name, the listener opens the Twitter account page, and a
    // long click reports it was handled by returning true.
    final OnAvatarClickListener twitterOnly = new OnAvatarClickListener(activity, "", "zal");
    assertTrue(twitterOnly.onLongClick(new View(activity)));
    Intent twitter = shadowOf(activity).getNextStartedActivity();
    assertEquals(WebActivity.class.getName(), twitter.getComponent().getClassName());
    assertEquals(ConfigManager.get().getTwitterAccountUrl("zal"), twitter.getStringExtra("url"));
    assertEquals("twitter", twitter.getStringExtra("title"));

    goOffline();
    // Offline, the Twitter page is not opened and the offline toast shows.
    assertOnlyToast(R.string.not_available_offline, () -> twitterOnly.onClick(new View(activity)));
  }

  @Test
  public void sectionRules() throws Exception {
    // Under the default list view, coverflow classes map to their list variants and list classes
    // stay as they are.
    assertEquals(DiscographyListActivity.class, SectionHelper.getModeUsedClass(DiscographyCoverflowActivity.class));
    assertEquals(DirectoryListActivity.class, SectionHelper.getModeUsedClass(DirectoryCoverflowActivity.class));
    assertEquals(DirectoryListActivity.class, SectionHelper.getModeUsedClass(DirectoryListActivity.class));
    // With coverflow configured, list classes map to coverflow variants; a class without a
    // variant, such as WebActivity, is returned unchanged.
    setItemView("coverflow");
    try {
      assertEquals(DiscographyCoverflowActivity.class, SectionHelper.getModeUsedClass(DiscographyListActivity.class));
      assertEquals(DirectoryCoverflowActivity.class, SectionHelper.getModeUsedClass(DirectoryListActivity.class));
      assertEquals(WebActivity.class, SectionHelper.getModeUsedClass(WebActivity.class));
    } finally {
      // Sets it back to list, the view the discography link test expects.
      setItemView("list");
    }

    assertTrue(SectionHelper.isCoverflowItem(DiscographyCoverflowActivity.class));
    assertTrue(SectionHelper.isCoverflowItem(DirectoryCoverflowActivity.class));
    assertFalse(SectionHelper.isCoverflowItem(DiscographyListActivity.class));
    assertFalse(SectionHelper.isCoverflowItem(WebActivity.class));

    // Controller names map to fixed item types, and an unknown name gives -1.
    assertEquals(0, SectionHelper.getItemType("DiscViewController"));
    assertEquals(1, SectionHelper.getItemType("ItemsViewController"));
    assertEquals(5, SectionHelper.getItemType("SpeakersViewController"));
    assertEquals(6, SectionHelper.getItemType("DirectoryViewController"));
    assertEquals(-1, SectionHelper.getItemType("NoSuchController"));
  }
}
