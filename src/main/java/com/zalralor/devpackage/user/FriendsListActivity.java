package com.zalralor.devpackage.user;

import com.zalralor.framework.ScreenActivity;

/**
 * A list of friends.
 */
public class FriendsListActivity extends ScreenActivity {}
