/*
 * Connects the get-reward button in ShakeGiftDialog3's layout to its clickGet method when
 * ButterKnife.bind is called on the dialog.
 */
package com.evralix.qianghongbao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class ShakeGiftDialog3$$ViewBinder<T extends ShakeGiftDialog3> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the button is missing, so the dialog's layout must be set before
    // binding.
    view = finder.findRequiredView(source, R.id.btn_get_reward, "method 'clickGet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickGet();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
