package com.zalralor.useractions;

/**
 * Told when a comment has been posted.
 */
public interface OnUserActionCommentPost {

  void onCommentPostedSuccessfully(String comment);
}
