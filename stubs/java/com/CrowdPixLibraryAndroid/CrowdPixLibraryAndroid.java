/*
 * Stand-in for an outside photo library's screen that cannot be had. It only shows the five
 * CrowdPix values that the app hands it.
 */
package com.CrowdPixLibraryAndroid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CrowdPixLibraryAndroid extends Activity {

  private static final String[] KEYS = {"AccountNumber", "ClientName", "ShowName", "NotificationsTitle", "ShowContentServer"};

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    for (String key : KEYS) {
      TextView text = new TextView(this);
      text.setText(key + ": " + getIntent().getStringExtra(key));
      layout.addView(text);
    }
    setContentView(layout);
  }
}
