package com.zalralor.framework;

/**
 * The view side of a screen that a presenter drives.
 */
public interface BaseMvpView {
}
