/*
 * Fills a grid cell's holder with its image and title views, which are looked up inside the
 * inflated cell view and not the activity. ViewHolder's constructor calls this once for each newly
 * inflated cell, and unbind clears both references.
 */
package com.evralix.qianghongbao.benefits;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.evralix.qianghongbao.R;

public class BenefitHomeActivity$ViewHolder$$ViewBinder<T extends BenefitHomeActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_item_benefit, "field 'mQr'");
    target.mQr = finder.castView(view, R.id.img_item_benefit, "field 'mQr'");
    view = finder.findRequiredView(source, R.id.tv_item_benefit, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.tv_item_benefit, "field 'mTitle'");
  }

  @Override public void unbind(T target) {
    target.mQr = null;
    target.mTitle = null;
  }
}
