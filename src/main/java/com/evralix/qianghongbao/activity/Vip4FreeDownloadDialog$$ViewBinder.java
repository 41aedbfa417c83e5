/*
 * ButterKnife view binder for Vip4FreeDownloadDialog. bind finds the reward button in the dialog's
 * inflated layout and sends its debounced clicks to clickGet. unbind has nothing to clear because
 * no view fields are kept.
 */
package com.evralix.qianghongbao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class Vip4FreeDownloadDialog$$ViewBinder<T extends Vip4FreeDownloadDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_get_reward, "method 'clickGet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickGet();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
