package com.zalralor.devpackage.user;

import com.zalralor.framework.ScreenActivity;

/**
 * The user's messages.
 */
public class MessagesListActivity extends ScreenActivity {}
