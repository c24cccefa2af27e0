/*
 * Runs a link action: an in-app link is parsed into a target activity class plus query values and
 * launched with them as intent extras, while any other link opens in WebActivity, goes to a system
 * viewer, or is reported dead with a toast. The constructors only store the activity, link,
 * initiator and title, and run() does the work. It calls parseUri to fill the fields before
 * building the intent, and any exception along the way ends in the dead-link toast.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.CrowdPixLibraryAndroid.CrowdPixLibraryAndroid;
import com.zalralor.app_9953.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.devpackage.user.MessagesRepliesActivity;

public class LaunchActionHelper implements Runnable {

  public static final String TAG = LaunchActionHelper.class.getName();

  private Activity activity;
  private String url, title, initiator;
  /**
   * Defaults used when the link's query lacks the matching key; parseUri overwrites them when the
   * key is present.
   */
  private String contentId = "";
  private String categoryId = "0";
  private String commentType = "fanwall";
  private String itemId = "0";
  private String controller = "";
  private String itemType = "";
  private String showId = "";
  private String imageUrl = "";
  /**
   * Target screen chosen by parseUri from the controller name; null means the controller has no
   * mapped activity.
   */
  private Class activityClass;

  public LaunchActionHelper(Activity activity, String url, String initiator){
    this.activity = activity;
    init(url, initiator, "");
  }

  public LaunchActionHelper(Activity activity, String url, String initiator, String title){
    this.activity = activity;
    init(url, initiator, title);
  }

  private void init(String url, String initiator, String title){
    this.url = url;
    this.title = title;
    this.initiator = initiator;
  }

  @Override
  public void run() {
    try {
      // In-app links are parsed and launched directly; anything else is treated as an ordinary web
      // or system link.
      if (UrlUtils.isMoroUrl(url)) {
        parseUri();
        if (activityClass != null) {
          // This remapping happens after parseUri has already picked activityClass, so it changes
          // only the controller and initiator extras, not the screen that opens.
          if (!Utils.isEmpty(controller)) {
            if (controller.equals("FanwallPhotoViewController")) {
              controller = "FanWallViewController";
              initiator = AppSections.FAN_WALL;
            } else if (controller.equals("ShowPhotoViewController")) {
              initiator = "EventPhotos";
            }
          }
          // Built from the application context but started from the stored activity.
          Intent intent = new Intent(App.get(), activityClass);
          if (!Utils.isEmpty(initiator))
            intent.putExtra("initiator", initiator);
          if (!Utils.isEmpty(showId))
            intent.putExtra("showId", showId);

          // Comment replies also get the content id as commentId, on top of the generic guid extra
          // added below.
          if(CommentsRepliesActivity.class.equals(activityClass)) {
            intent.putExtra("commentId", contentId);
            intent.putExtra("itemId", itemId);
            intent.putExtra("comment_type", commentType);
          }

          if (CrowdPixLibraryAndroid.class.equals(activityClass)) {
            ConfigManager confMan = ConfigManager.get();

            Bundle b = new Bundle();
            b.putString("AccountNumber", confMan.getValue(R.string.K_CROWD_PIX_ACCOUNT_NUMBER));
            b.putString("ClientName", confMan.getValue(R.string.K_CROWD_PIX_CLIENT_NAME));
            b.putString("ShowName", confMan.getValue(R.string.K_CROWD_PIX_SHOW_NAME));
            b.putString("NotificationsTitle", confMan.getValue(R.string.K_CROWD_PIX_NOTIFICATIONS_TITLE));
            b.putString("ShowContentServer", confMan.getValue(R.string.K_CROWD_PIX_CONTENT_SERVER));
            intent.putExtras(b);
          }

          if(MessagesRepliesActivity.class.equals(activityClass)) {
            intent.putExtra("parentId", contentId);
          }

          if (!Utils.isEmpty(controller))
            intent.putExtra("controller", controller);
          if (!Utils.isEmpty(contentId))
            intent.putExtra("guid", contentId);
          if (!Utils.isEmpty(title))
            intent.putExtra("title", title);
          if (!Utils.isEmpty(categoryId))
            intent.putExtra("mCategoryId", categoryId);
          // itemType here is the code parseUri derived from the controller, e.g.
          // "DirectoryViewController" gives "6"; it is sent only when Utils.isNumeric accepts it.
          if (!Utils.isEmpty(itemType) && Utils.isNumeric(itemType))
            intent.putExtra("itemType", Integer.parseInt(itemType));
          if (!Utils.isEmpty(imageUrl))
            intent.putExtra("image_url", imageUrl);

          activity.startActivity(intent);
        }else {
          linkDead();
        }
      } else {
        checkForPlainURL(url);
      }
    } catch (Exception e) {
      L.e(TAG, "Unexpected error launching action", e);
      linkDead();
    }
  }

  private void linkDead() {
    MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
  }

  private void parseUri() {
    ConfigManager confMan = ConfigManager.get();
    // Drops the first seven characters before splitting; after that,
    // "DiscViewController?guid=12&name=Hits" yields controller "DiscViewController" and query
    // "guid=12&name=Hits".
    String urlstring = Strings.removeSpaces(url.substring(7));
    String[] parts = urlstring.split("\\?");
    controller = parts[0];
    activityClass = confMan.getActivityClassByController(controller);

    if (parts.length > 1 && !Utils.isEmpty(parts[1])) {
      String[] params = parts[1].split("&");

      for (String s : params) {
        // Every parameter needs an '=': a bare key makes paramsInner[1] throw, which run turns
        // into the dead-link toast. Text after a second '=' is dropped, unknown keys are ignored,
        // and a repeated key keeps its last value.
        String[] paramsInner = s.split("=");
        final String key = paramsInner[0];
        final String val = paramsInner[1];
        if ("category_id".equals(key)) categoryId = val;
        else if ("guid".equals(key) || "id".equals(key) || "content_id".equals(key) || "content_guid".equals(key)) contentId = val;
        else if ("type_id".equals(key)) commentType = val;
        else if ("item_id".equals(key)) itemId = val;
        else if ("data_type".equals(key) || "itemType".equals(key)) itemType = val;
        else if ("show_id".equals(key)) showId = val;
        else if ("image_url".equals(key)) imageUrl = val;
      }
    }

    // Read through Uri, so the name comes back decoded, unlike the split values above; when it is
    // absent, the constructor's title stays.
    String nameParameter = Uri.parse(url).getQueryParameter("name");

    title = (nameParameter == null ? title : nameParameter);

    // Replaces any data_type or itemType value from the query with the code for the controller.
    itemType = Integer.toString(SectionHelper.getItemType(controller));

    // Swaps between list and coverflow variants to match the configured default view.
    activityClass = SectionHelper.getModeUsedClass(activityClass);
  }

  private void checkForPlainURL(String url) {
    if (!Utils.isEmpty(url)) {
      if(url.indexOf("www.") == 0){
        url = Strings.build(new String[]{"http://", url});
      }
      final Uri uri = Uri.parse(url);
      // Map and Play Store links skip the in-app browser and take the ACTION_VIEW branch, as do
      // strings URLUtil rejects.
      if (URLUtil.isValidUrl(url) && !UrlUtils.isMapUrl(url) && !UrlUtils.isPlayStoreUrl(url)) {
        if (Utils.isNetworkUp()) {
          final Intent intent = new Intent(App.get(), WebActivity.class);
          intent.putExtra("url", url);
          intent.putExtra("title", title);
          activity.startActivity(intent);
        } else {
          MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
        }
      } else if (Utils.isIntentAvailable(Intent.ACTION_VIEW, uri)) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
      } else {
        linkDead();
      }
    } else {
      linkDead();
    }
  }
}
