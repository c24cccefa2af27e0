/*
 * Static lookups for menus: a social service name to its action-bar icon, and fixed integer ids
 * for menu items.
 */
package com.zalralor.helpers;

import com.zalralor.app_9953.R;

public class MenuHelper {

  public static final String TAG = MenuHelper.class.getName();

  private MenuHelper(){}

  public static int getSocialIconResId(String service) {
    if ("facebook".equals(service)) {
      return R.drawable.ab_sub_facebook;
    } else if ("twitter".equals(service)) {
      return R.drawable.ab_sub_twitter;
    } else {
      // Returns -1 for any other name, including null.
      return -1;
    }
  }

  public interface MenuItems {
    int DELETE   = 5;
    int COMMENT  = 8;
    int SHARE    = 7;
    int CHECKIN  = 11;
  }
}
