/*
 * Butter Knife binder for OpenAssistTipsDialog: bind finds the confirm view, failing if the layout
 * lacks it, and routes its debounced clicks to onConfirm. unbind clears nothing, since no fields
 * are bound.
 */
package com.evralix.qianghongbao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class OpenAssistTipsDialog$$ViewBinder<T extends OpenAssistTipsDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view = finder.findRequiredView(source, R.id.dlg_action_confirm, "method 'onConfirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConfirm();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
