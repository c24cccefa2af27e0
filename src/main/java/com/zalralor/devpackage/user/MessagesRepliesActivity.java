package com.zalralor.devpackage.user;

import com.zalralor.framework.ScreenActivity;

/**
 * The replies to a message.
 */
public class MessagesRepliesActivity extends ScreenActivity {}
