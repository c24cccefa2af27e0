package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The row of action buttons on a detail screen's header, sharing its width evenly.
 */
public class ActionPanel extends LinearLayout {

  public ActionPanel(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
  }

  public ActionButton createDefaultActionButton(ActionButton.Type type, OnClickListener listener) {
    ActionButton button = new ActionButton(getContext(), type);
    button.setOnClickListener(listener);
    return button;
  }

  /**
   * Shows the given buttons, in order, in place of any shown before.
   */
  public void setUpActionButtons(ActionButton[] buttons) {
    removeAllViews();
    for (ActionButton button : buttons) {
      addView(button, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }
  }
}
