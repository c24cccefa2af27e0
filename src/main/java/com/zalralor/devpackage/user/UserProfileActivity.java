package com.zalralor.devpackage.user;

import com.zalralor.framework.ScreenActivity;

/**
 * A user's profile.
 */
public class UserProfileActivity extends ScreenActivity {}
