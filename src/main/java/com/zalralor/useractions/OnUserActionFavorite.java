package com.zalralor.useractions;

/**
 * Told the item's favorite state after a change.
 */
public interface OnUserActionFavorite {

  void onFavoriteSuccess(boolean isFavorite);
}
