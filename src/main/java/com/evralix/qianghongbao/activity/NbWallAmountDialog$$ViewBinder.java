/*
 * Binds NbWallAmountDialog: stores the required tv_money view in tvMoney and routes debounced taps
 * on btn_get_reward to clickGet; unbind clears only the field.
 */
package com.evralix.qianghongbao.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class NbWallAmountDialog$$ViewBinder<T extends NbWallAmountDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_money, "field 'tvMoney'");
    target.tvMoney = finder.castView(view, R.id.tv_money, "field 'tvMoney'");
    view = finder.findRequiredView(source, R.id.btn_get_reward, "method 'clickGet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickGet();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvMoney = null;
  }
}
