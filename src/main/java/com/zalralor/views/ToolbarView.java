package com.zalralor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The screens' toolbar: up button, title and the buttons added after them.
 */
public class ToolbarView extends LinearLayout {

  public ToolbarView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setBg(Drawable background) {
    setBackground(background);
  }

  /**
   * Recolours each button whose first child is a text icon, the up button included.
   */
  public void setIconsColor(int color) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof LinearLayout && ((LinearLayout) child).getChildAt(0) instanceof TextView) {
        ((TextView) ((LinearLayout) child).getChildAt(0)).setTextColor(color);
      }
    }
  }
}
