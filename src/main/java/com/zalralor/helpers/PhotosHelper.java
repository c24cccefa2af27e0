/*
 * Wraps a ContentManager to read and change the lock state of photo rows, passing each row's guid,
 * unlock group, and hidden or unlock-method values for the photos section.
 */
package com.zalralor.helpers;

import com.zalralor.app_9953.R;
import com.zalralor.constants.AppSections;
import com.zalralor.models.DataRow;

public class PhotosHelper {

  private ContentManager contentManager;

  public PhotosHelper(){
    refreshContentManager();
  }

  public void refreshContentManager() {
    contentManager = ContentManager.newInstance();
  }

  public int getLockState(DataRow row) {
    // A non-numeric guid such as "abc" is sent as "0", while unlockItem passes the raw value.
    String guid = "0";
    final String attrVal = row.getValue(R.string.K_GUID);
    if (Utils.isNumeric(attrVal)) {
      guid = attrVal;
    }

    return contentManager.getItemState(guid, row.getValue(R.string.K_UNLOCK_GROUP_ID), AppSections.PHOTOS, row.getValue(R.string.K_HIDDEN));
  }

  public boolean isLocked(DataRow row) {
    int unlockState = getLockState(row);
    return (unlockState == ContentManager.STATE_LOCKED);
  }

  public void unlockItem(DataRow row) {
    contentManager.unlockItem(row.getValue(R.string.K_GUID), row.getValue(R.string.K_UNLOCK_GROUP_ID), AppSections.PHOTOS, row.getValue(R.string.K_UNLOCK_METHOD));
  }
}
