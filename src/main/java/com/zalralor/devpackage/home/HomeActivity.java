package com.zalralor.devpackage.home;

import com.zalralor.framework.ScreenActivity;

/**
 * The home screen.
 */
public class HomeActivity extends ScreenActivity {}
