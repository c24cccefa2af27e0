package com.zalralor.devpackage;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.framework.BaseActivity;

/**
 * Shows the page at extra "url", titled by extra "title".
 */
public class WebActivity extends BaseActivity {

  private WebView webView;

  @Override
  public String getController() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);
    init();
    configToolBar();

    webView = (WebView) findViewById(R.id.web_view);
    // Links the page follows open here too, not in a browser.
    webView.setWebViewClient(new WebViewClient());
    webView.loadUrl(getIntent().getStringExtra("url"));
  }
}
