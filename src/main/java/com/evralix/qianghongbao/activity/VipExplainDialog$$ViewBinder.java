/*
 * ButterKnife binder for VipExplainDialog. bind sends debounced clicks on the content layout to
 * clickContent. unbind has nothing to clear because no view fields are kept.
 */
package com.evralix.qianghongbao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class VipExplainDialog$$ViewBinder<T extends VipExplainDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_content, "method 'clickContent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickContent();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
