/*
 * Wires TaskCountLimitDialog's click handlers with ButterKnife. bind looks up the VIP button and
 * the close icon, and findRequiredView throws if either is missing. Clicks go through
 * DebouncingOnClickListener to toVip and clickClose. unbind does nothing because no view fields
 * are kept.
 */
package com.evralix.qianghongbao.task;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class TaskCountLimitDialog$$ViewBinder<T extends TaskCountLimitDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_to_vip, "method 'toVip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toVip();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_close, "method 'clickClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickClose();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
