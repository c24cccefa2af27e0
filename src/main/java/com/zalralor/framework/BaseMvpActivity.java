package com.zalralor.framework;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The base of the presenter-driven screens: the activity is the presenter's view, and the layout's
 * views are bound with ButterKnife once the content view is set.
 */
public abstract class BaseMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>>
    extends AppCompatActivity implements BaseMvpView {

  protected P presenter;
  private Unbinder unbinder;

  protected abstract P createPresenter();

  @SuppressWarnings("unchecked")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    presenter = createPresenter();
    presenter.attachView((V) this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    unbinder = ButterKnife.bind(this);
  }

  @Override
  protected void onDestroy() {
    presenter.detachView();
    if (unbinder != null) {
      unbinder.unbind();
    }
    super.onDestroy();
  }
}
