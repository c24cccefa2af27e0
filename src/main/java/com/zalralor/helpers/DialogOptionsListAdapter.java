/*
 * Adapts a list of OptionItem to rows built in code: setItems swaps the list and refreshes, and
 * getView fills a recycled or new horizontal row with the item's icon and name.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.app_9953.R;

import java.util.ArrayList;

/**
 * The rows of an options dialog: each shows an option's icon and name.
 */
public class DialogOptionsListAdapter extends BaseAdapter {

  private final Activity activity;
  /**
   * Starts empty, so getCount is zero before setItems; setItems keeps the caller's list itself,
   * not a copy.
   */
  private ArrayList<OptionItem> items = new ArrayList<>();

  public DialogOptionsListAdapter(Activity activity) {
    this.activity = activity;
  }

  public void setItems(ArrayList<OptionItem> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public OptionItem getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position is the id, so ids change whenever the list does.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LinearLayout row = (LinearLayout) convertView;
    // A row is built only when there is none to recycle; the icon must stay child 0 and the name
    // child 1, because the casts below read them by index.
    if (row == null) {
      row = new LinearLayout(activity);
      row.setOrientation(LinearLayout.HORIZONTAL);
      row.setGravity(Gravity.CENTER_VERTICAL);
      int padding = Utils.pix(12);
      row.setPadding(padding, padding, padding, padding);

      ImageView icon = new ImageView(activity);
      int size = Utils.pix(32);
      row.addView(icon, new LinearLayout.LayoutParams(size, size));

      TextView name = new TextView(activity);
      name.setTextSize(16);
      name.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
      name.setPadding(padding, 0, 0, 0);
      row.addView(name);
    }
    OptionItem item = getItem(position);
    ((ImageView) row.getChildAt(0)).setImageResource(item.getIconResId());
    ((TextView) row.getChildAt(1)).setText(item.getName());
    return row;
  }

  /**
   * An inner, non-static class: it is created through an adapter instance, as adapter.new
   * OptionItem(name, iconResId).
   */
  public class OptionItem {

    private final String name;
    private final int iconResId;

    public OptionItem(String name, int iconResId) {
      this.name = name;
      this.iconResId = iconResId;
    }

    public String getName() {
      return name;
    }

    public int getIconResId() {
      return iconResId;
    }
  }
}
