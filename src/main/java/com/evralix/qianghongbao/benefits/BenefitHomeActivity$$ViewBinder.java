/*
 * Binds the home screen's grid, title and right-hand text view into the activity and wires three
 * click targets. The right-hand view is both stored and given a listener, so one lookup serves the
 * field and toMine. The back and publish buttons are looked up only for their listeners. Every
 * lookup throws if its id is missing from the layout.
 */
package com.evralix.qianghongbao.benefits;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evralix.qianghongbao.R;

public class BenefitHomeActivity$$ViewBinder<T extends BenefitHomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ptr_benefit, "field 'ptrBenefits'");
    target.ptrBenefits = finder.castView(view, R.id.ptr_benefit, "field 'ptrBenefits'");
    view = finder.findRequiredView(source, R.id.tv_page_title, "field 'pageTitle'");
    target.pageTitle = finder.castView(view, R.id.tv_page_title, "field 'pageTitle'");
    // The description names both uses, so an error for a missing view mentions the field and the
    // method.
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'toMine'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toMine();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_page_back, "method 'onPageBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPageBack();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_benefit_publish, "method 'iWantToPublish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.iWantToPublish();
      }
    });
  }

  /**
   * Nulls the three stored views; the listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.ptrBenefits = null;
    target.pageTitle = null;
    target.tvRight = null;
  }
}
