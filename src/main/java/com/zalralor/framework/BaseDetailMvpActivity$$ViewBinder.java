package com.zalralor.framework;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_9953.R;

/**
 * Binder class for BaseDetailMvpActivity
 */
public class BaseDetailMvpActivity$$ViewBinder<T extends BaseDetailMvpActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Fails if the layout has no toolbar_view, so every subclass layout must include it.
    view = finder.findRequiredView(source, R.id.toolbar_view, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_view, "field 'toolbar'");
    return unbinder;
  }

  /**
   * Creates a unbinder instance
   *
   * @param target instance to bind view
   * @return unbinder for the corresponded view
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * An unbinder that sets bound views to null on the target instance.
   *
   * @param <T> type of the target instance
   */
  public static class InnerUnbinder<T extends BaseDetailMvpActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Clearing the reference marks the bindings as cleared and lets the activity be collected.
      target = null;
    }

    /**
     * Sets fields to null on target
     *
     * @param target target object
     */
    protected void unbind(T target) {
      target.toolbar = null;

    }

  }
}
