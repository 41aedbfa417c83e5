/*
 * Binds the result screen's icon view to the activity's ivIcon field and routes clicks on it to
 * clickIcon through a debouncing listener; unbind clears the field again.
 */
package com.evralix.qianghongbao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class HongbaoResultActivity$$ViewBinder<T extends com.evralix.qianghongbao.activity.HongbaoResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon' and method 'clickIcon'");
    target.ivIcon = finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickIcon();
      }
    });
  }

  /**
   * Setting the field to null drops the activity's reference to the view once it is unbound.
   */
  @Override public void unbind(T target) {
    target.ivIcon = null;
  }
}
