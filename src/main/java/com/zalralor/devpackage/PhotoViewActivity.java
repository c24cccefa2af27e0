package com.zalralor.devpackage;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;

/**
 * Shows one image, the "thumbnail" extra (a detail page's) or else the "image_url" extra (a photo
 * link's), under the "title" it is given.
 */
public class PhotoViewActivity extends BaseActivity {

  @Override
  public String getController() {
    return "PhotoViewController";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photo_view);
    init();
    configToolBar();
    Glide.with(this).load(getIntent().getStringExtra(getIntent().hasExtra("thumbnail") ? "thumbnail" : "image_url")).fitCenter()
        .error(Utils.getPlaceholderId()).into((ImageView) findViewById(R.id.photo));
  }
}
