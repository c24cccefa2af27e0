package com.zalralor.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_9953.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's base screen: reads the common extras ("title", "guid", "comment_type", "image_url")
 * and runs the toolbar that each screen's layout includes (layout/toolbar).
 */
public abstract class BaseActivity extends AppCompatActivity {

  protected Context context;
  protected String title;
  protected String imageUrl;
  protected View toolbar;
  protected List<View> toolbarButtons = new ArrayList<>();
  protected ConfigManager confMan;
  protected PreferenceManager prefMan;
  protected String commentType;
  protected String itemId;

  public abstract String getController();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    confMan = ConfigManager.get();
    prefMan = PreferenceManager.get();
    Intent intent = getIntent();
    title = intent.getStringExtra("title");
    itemId = intent.getStringExtra("guid");
    commentType = intent.getStringExtra("comment_type");
    imageUrl = intent.getStringExtra("image_url");
  }

  /**
   * Called by a screen once its layout is set.
   */
  protected void init() {
    initToolBar();
  }

  protected void initToolBar() {
    toolbar = findViewById(R.id.toolbar_view);
  }

  /**
   * Shows the title and lets the up button close the screen.
   */
  protected void configToolBar() {
    if (toolbar == null) {
      initToolBar();
    }
    if (toolbar == null) {
      return;
    }
    ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
    toolbar.findViewById(R.id.up_button_layout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  protected View addTextButtonToToolBar(int nameResourceId) {
    return addTextButtonToToolBar(nameResourceId, false);
  }

  /**
   * Adds a text button at the toolbar's end; on a collapsing detail screen it takes the action
   * panel's icon colour.
   */
  protected View addTextButtonToToolBar(int nameResourceId, boolean collapsingDetailsScreen) {
    if (toolbar == null) {
      initToolBar();
    }
    LinearLayout button = new LinearLayout(this);
    button.setGravity(Gravity.CENTER_VERTICAL);
    TextView text = new TextView(this);
    text.setText(getString(nameResourceId).toUpperCase());
    int padding = Utils.pix(8);
    text.setPadding(padding, 0, padding, 0);
    text.setTextColor(ThemeManager.get().getColor(collapsingDetailsScreen
        ? R.string.K_ACTION_PANEL_ICON_COLOR : R.string.K_NAVIGATION_BAR_ICON_COLOR));
    button.addView(text);
    ((ViewGroup) toolbar).addView(button, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    toolbarButtons.add(button);
    return button;
  }
}
