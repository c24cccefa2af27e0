package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;

/**
 * Marks or unmarks the item as a favorite, kept in the preferences under
 * "favortie_<controller>_<guid>" (the key the detail screen reads back on start).
 */
public class OnFavoriteClickListener implements View.OnClickListener {

  private final String guid;
  private final String controller;
  private final OnUserActionFavorite callback;

  public OnFavoriteClickListener(Activity activity, String guid, String controller, OnUserActionFavorite callback) {
    this.guid = guid;
    this.controller = controller;
    this.callback = callback;
  }

  @Override
  public void onClick(View v) {
    PreferenceManager prefMan = PreferenceManager.get();
    String favKey = Strings.build(PreferenceManager.PREFERENCE_FAVORITE, "_", controller, "_", guid);
    boolean isFavorite = !prefMan.getBoolean(favKey);
    prefMan.setBoolean(favKey, isFavorite);
    callback.onFavoriteSuccess(isFavorite);
  }
}
