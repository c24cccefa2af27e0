package com.zalralor.useractions;

/**
 * Told the item's likes count and whether this device likes it.
 */
public interface OnUserActionLiked {

  void onLikedSuccess(int likesCount, boolean isLiked);
}
