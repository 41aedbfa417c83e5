/*
 * Links BenefitPayActivity's title field and two buttons to its inflated layout: bind looks up
 * each view by id, stores the title TextView and adds debounced click listeners that call
 * onPageBack and payForPublish, while unbind clears only the title field.
 */
package com.evralix.qianghongbao.benefits;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class BenefitPayActivity$$ViewBinder<T extends BenefitPayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout lacks the id, so a
    // missing view is caught at bind time rather than later.
    view = finder.findRequiredView(source, R.id.tv_page_title, "field 'pageTitle'");
    target.pageTitle = finder.castView(view, R.id.tv_page_title, "field 'pageTitle'");
    view = finder.findRequiredView(source, R.id.btn_page_back, "method 'onPageBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPageBack();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_publish_pay, "method 'payForPublish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.payForPublish();
      }
    });
  }

  @Override public void unbind(T target) {
    target.pageTitle = null;
  }
}
