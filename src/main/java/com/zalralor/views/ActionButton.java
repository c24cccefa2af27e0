/*
 * Builds a horizontal, centred pair of text views in code. The first is the icon, whose text is
 * the glyph string from the Type; the second is a counter kept hidden until setCounterVisible
 * shows it. Both start in the theme's action-panel icon colour. setSelected swaps only the icon
 * between that colour and the accent colour, leaving the counter as it was.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_9953.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;

/**
 * One button of the action panel: a text icon by its type and a counter beside it. A selected
 * button shows its icon in the accent colour.
 */
public class ActionButton extends LinearLayout {

  /**
   * Each constant carries the string resource of its glyph, so callers pick a button's look by
   * type alone.
   */
  public enum Type {
    SHARE(R.string.icon_share), FAVORITE(R.string.icon_favorite), LIKE(R.string.icon_like),
    COMMENT(R.string.icon_comment);

    final int iconRes;

    Type(int iconRes) {
      this.iconRes = iconRes;
    }
  }

  private final TextView icon;
  private final TextView counter;

  public ActionButton(Context context, Type type) {
    super(context);
    setGravity(Gravity.CENTER);
    int color = ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR);
    icon = new TextView(context);
    icon.setText(type.iconRes);
    // The size is in scaled pixels, so the glyph follows the user's font scale.
    icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    icon.setTextColor(color);
    addView(icon);
    counter = new TextView(context);
    counter.setTextColor(color);
    // Left padding only, from Utils.pix(4), keeps a gap between counter and icon.
    counter.setPadding(Utils.pix(4), 0, 0, 0);
    counter.setVisibility(View.GONE);
    addView(counter);
  }

  @Override
  public void setSelected(boolean selected) {
    // The super call keeps the view's selected state, which callers read through isSelected, in
    // step with the colour.
    super.setSelected(selected);
    icon.setTextColor(ThemeManager.get().getColor(
        selected ? R.string.K_ACCENT_TEXT_COLOR : R.string.K_ACTION_PANEL_ICON_COLOR));
  }

  /**
   * Setting text does not show the counter; visibility is controlled separately.
   */
  public void setCounterValue(String value) {
    counter.setText(value);
  }

  public void setCounterVisible(boolean visible) {
    counter.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
}
