/*
 * Binds the detail screen's five display views into the activity's fields and wires the back and
 * save buttons to onPageBack and saveToGallery. Each lookup throws if the layout lacks the id, and
 * castView checks that the view fits the field's type. A layout change therefore fails at bind
 * time rather than later. Binding must come after the content view is set.
 */
package com.evralix.qianghongbao.benefits;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.android.volley.toolbox.NetworkImageView;
import com.evralix.qianghongbao.R;

public class BenefitDetailActivity$$ViewBinder<T extends BenefitDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_page_title, "field 'pageTitle'");
    target.pageTitle = finder.castView(view, R.id.tv_page_title, "field 'pageTitle'");
    view = finder.findRequiredView(source, R.id.tv_benefit_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_benefit_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_benefit_info, "field 'tvInfo'");
    target.tvInfo = finder.castView(view, R.id.tv_benefit_info, "field 'tvInfo'");
    view = finder.findRequiredView(source, R.id.img_benefit_qr, "field 'imgQr'");
    target.imgQr = finder.castView(view, R.id.img_benefit_qr, "field 'imgQr'");
    view = finder.findRequiredView(source, R.id.tv_benefit_desc, "field 'tvDesc'");
    target.tvDesc = finder.castView(view, R.id.tv_benefit_desc, "field 'tvDesc'");
    view = finder.findRequiredView(source, R.id.btn_page_back, "method 'onPageBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPageBack();
      }
    });
    // The save button is looked up only to attach its listener, so no field keeps it.
    view = finder.findRequiredView(source, R.id.btn_benefit_save, "method 'saveToGallery'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saveToGallery();
      }
    });
  }

  /**
   * Clears only the five view fields; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.pageTitle = null;
    target.tvTitle = null;
    target.tvInfo = null;
    target.imgQr = null;
    target.tvDesc = null;
  }
}
