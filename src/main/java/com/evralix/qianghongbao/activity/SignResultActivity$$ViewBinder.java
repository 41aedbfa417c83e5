/*
 * Binds SignResultActivity's list, its three header labels and its back row by resource id into
 * the activity's fields, routes clicks on the back row to clickBack, and nulls the four view
 * fields again in unbind.
 */
package com.evralix.qianghongbao.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralix.qianghongbao.R;

public class SignResultActivity$$ViewBinder<T extends com.evralix.qianghongbao.activity.SignResultActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call throws if the inflated layout lacks that id, and the quoted field
   * or method text appears in the error. A renamed id therefore fails at bind time rather than
   * leaving a null field.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ptr_sign_result_content, "field 'mResultContent'");
    target.mResultContent = finder.castView(view, R.id.ptr_sign_result_content, "field 'mResultContent'");
    view = finder.findRequiredView(source, R.id.tv_sign_time, "field 'tvSingTime'");
    target.tvSingTime = finder.castView(view, R.id.tv_sign_time, "field 'tvSingTime'");
    view = finder.findRequiredView(source, R.id.tv_lm_result_money, "field 'tvMoney'");
    target.tvMoney = finder.castView(view, R.id.tv_lm_result_money, "field 'tvMoney'");
    view = finder.findRequiredView(source, R.id.tv_unit, "field 'tvUnit'");
    target.tvUnit = finder.castView(view, R.id.tv_unit, "field 'tvUnit'");
    view = finder.findRequiredView(source, R.id.ll_back, "method 'clickBack'");
    // The debouncing listener ignores clicks that arrive while an earlier click is still being
    // dispatched, so a quick double tap calls clickBack only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickBack();
        }
      });
  }

  /**
   * Only the four view fields are cleared; the click listener stays attached to the back row view.
   */
  @Override public void unbind(T target) {
    target.mResultContent = null;
    target.tvSingTime = null;
    target.tvMoney = null;
    target.tvUnit = null;
  }
}
