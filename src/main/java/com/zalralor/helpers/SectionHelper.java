/*
 * Maps between list and coverflow variants of the discography and directory screens, and turns a
 * controller name into an item type code. LaunchActionHelper uses both while parsing a link:
 * getItemType sets the itemType extra, and getModeUsedClass picks which variant of the target
 * screen opens.
 */
package com.zalralor.helpers;

import com.zalralor.app_9953.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.items.DirectoryCoverflowActivity;
import com.zalralor.devpackage.items.DirectoryListActivity;
import com.zalralor.devpackage.music.DiscographyCoverflowActivity;
import com.zalralor.devpackage.music.DiscographyListActivity;

public class SectionHelper {

  public static boolean isCoverflowItem(Class currentClass){
    Class listClass = getItemListActivityClass(currentClass);
    // True only for the two coverflow classes, since getItemListActivityClass returns any other
    // class unchanged.
    return !(currentClass.equals(listClass));
  }

  public static Class getModeUsedClass(Class currentClass){

    String view = ConfigManager.get().getValue(R.string.K_ITEM_VIEW_DEFAULT);
    Class cls = null;
    // Only the exact value "list" selects list screens; any other configured value selects
    // coverflow. Classes outside the two pairs pass through unchanged.
    if(view.equals("list")){
      if(currentClass.equals(DiscographyCoverflowActivity.class)){
        cls = DiscographyListActivity.class;
      }else if(currentClass.equals(DirectoryCoverflowActivity.class)){
        cls = DirectoryListActivity.class;
      }else {
        cls = currentClass;
      }
    }else {
      if(currentClass.equals(DiscographyListActivity.class)){
        cls = DiscographyCoverflowActivity.class;
      }else if(currentClass.equals(DirectoryListActivity.class)){
        cls = DirectoryCoverflowActivity.class;
      }else {
        cls = currentClass;
      }
    }

    return cls;
  }

  public static Class getItemListActivityClass(Class currentClass){
        Class nonCoverFlowClass = currentClass;
        if(currentClass.equals(DiscographyCoverflowActivity.class)){
          nonCoverFlowClass = DiscographyListActivity.class;
        }else if(currentClass.equals(DirectoryCoverflowActivity.class)){
          nonCoverFlowClass = DirectoryListActivity.class;
        }

        return nonCoverFlowClass;
      }

  /**
   * Unknown controllers give -1; e.g. "ItemsViewController" gives 1.
   */
  public static int getItemType(String controller) {
    if (controller.equals("DiscViewController")) {
      return 0;
    } else if (controller.equals("ItemsViewController")) {
      return 1;
    } else if (controller.equals("DirectoryViewController")) {
      return 6;
    } else if (controller.equals("SpeakersViewController")) {
      return 5;
    } else {
      return -1;
    }
  }
  

}
