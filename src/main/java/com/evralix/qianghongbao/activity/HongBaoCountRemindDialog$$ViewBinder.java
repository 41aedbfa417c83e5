/*
 * Connects HongBaoCountRemindDialog to its layout. bind looks up the two count labels and the
 * confirm button in the inflated view, stores the labels in the dialog's fields, and routes button
 * taps to the dialog's get method; unbind clears the labels again.
 */
package com.evralix.qianghongbao.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class HongBaoCountRemindDialog$$ViewBinder<T extends HongBaoCountRemindDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_task_count, "field 'tvTaskCount'");
    target.tvTaskCount = finder.castView(view, R.id.tv_task_count, "field 'tvTaskCount'");
    view = finder.findRequiredView(source, R.id.tv_mer_count, "field 'tvMerCount'");
    target.tvMerCount = finder.castView(view, R.id.tv_mer_count, "field 'tvMerCount'");
    // Clicks go through DebouncingOnClickListener, so a burst of taps in the same frame calls get
    // only once.
    view = finder.findRequiredView(source, R.id.btn_get, "method 'get'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.get();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvTaskCount = null;
    target.tvMerCount = null;
  }
}
