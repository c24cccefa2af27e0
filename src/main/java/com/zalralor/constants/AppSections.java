/*
 * Fixed string names for three of the app's sections.
 */
package com.zalralor.constants;

public class AppSections {
  public static final String PHOTOS = "Photos";
  public static final String FAN_WALL = "FanWall";
  public static final String USER_ACCOUNT = "UserAccount";
}
