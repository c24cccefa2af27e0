package com.zalralor.devpackage.music;

import com.zalralor.framework.ScreenActivity;

/**
 * The discography as a coverflow.
 */
public class DiscographyCoverflowActivity extends ScreenActivity {
}
