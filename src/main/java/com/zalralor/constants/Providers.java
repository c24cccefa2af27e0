package com.zalralor.constants;

public class Providers {
  /** The stub server's privacy page; the app id is appended as the last path segment. */
  public static final String MORO_PRIVACY_URL = "http://localhost:8089/privacy";
}
