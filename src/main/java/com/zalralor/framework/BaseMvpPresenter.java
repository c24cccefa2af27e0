package com.zalralor.framework;

/**
 * The presenter of a screen; it holds its view between attachView and detachView.
 */
public interface BaseMvpPresenter<V extends BaseMvpView> {

  void attachView(V view);

  void detachView();
}
