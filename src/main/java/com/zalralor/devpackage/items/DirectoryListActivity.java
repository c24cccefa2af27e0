package com.zalralor.devpackage.items;

import com.zalralor.framework.ScreenActivity;

/**
 * The directory as a list.
 */
public class DirectoryListActivity extends ScreenActivity {
}
