package com.zalralor.framework;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a detail screen's tabs. Titles are kept upper-cased, which is how callers look a
 * page up; each tab shows a custom view from getTabView.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

  private final Context context;
  private final List<Fragment> fragments = new ArrayList<>();
  private final List<String> titles = new ArrayList<>();

  public TabPagerAdapter(FragmentManager fm, Context context) {
    super(fm);
    this.context = context;
  }

  public void addTab(Fragment fragment, String title) {
    fragments.add(fragment);
    titles.add(title.toUpperCase());
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return titles.get(position);
  }

  /**
   * The custom view of the tab at position: its title.
   */
  public View getTabView(int position) {
    TextView tab = new TextView(context);
    tab.setText(titles.get(position));
    tab.setGravity(Gravity.CENTER);
    return tab;
  }

  public Fragment getFragmentByTitle(String title) {
    int position = getPositionByTitle(title);
    return position == -1 ? null : fragments.get(position);
  }

  public int getPositionByTitle(String title) {
    return titles.indexOf(title);
  }
}
