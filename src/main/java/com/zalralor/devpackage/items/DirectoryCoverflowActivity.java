package com.zalralor.devpackage.items;

import com.zalralor.framework.ScreenActivity;

/**
 * The directory as a coverflow.
 */
public class DirectoryCoverflowActivity extends ScreenActivity {
}
