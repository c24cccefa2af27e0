package com.zalralor.devpackage.comments;

import com.zalralor.framework.ScreenActivity;

/**
 * A list of comments.
 */
public class CommentsActivity extends ScreenActivity {}
