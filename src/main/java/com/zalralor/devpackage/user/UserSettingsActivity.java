package com.zalralor.devpackage.user;

import com.zalralor.framework.ScreenActivity;

/**
 * The user's settings.
 */
public class UserSettingsActivity extends ScreenActivity {}
