package com.zalralor.devpackage.comments;

import com.zalralor.framework.ScreenActivity;

/**
 * The replies to a comment.
 */
public class CommentsRepliesActivity extends ScreenActivity {}
