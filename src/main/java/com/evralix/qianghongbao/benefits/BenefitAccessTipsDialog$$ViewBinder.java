/*
 * Wires the tips dialog's two clickable views to its handlers: the confirm button calls onConfirm
 * and the main layout calls onTo, each through a debouncing listener that ignores rapid repeat
 * taps. A view missing from the layout makes bind throw instead of being skipped.
 */
package com.evralix.qianghongbao.benefits;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class BenefitAccessTipsDialog$$ViewBinder<T extends BenefitAccessTipsDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dlg_action_confirm, "method 'onConfirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConfirm();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_main, "method 'onTo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTo();
      }
    });
  }

  /**
   * Empty because no fields are bound, so there is no view reference to clear.
   */
  @Override public void unbind(T target) {
  }
}
