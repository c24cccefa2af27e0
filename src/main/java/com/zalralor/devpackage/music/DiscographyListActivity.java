package com.zalralor.devpackage.music;

import com.zalralor.framework.ScreenActivity;

/**
 * The discography as a list.
 */
public class DiscographyListActivity extends ScreenActivity {
}
