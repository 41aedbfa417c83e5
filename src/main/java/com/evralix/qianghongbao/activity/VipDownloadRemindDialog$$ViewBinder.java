/*
 * ButterKnife binder for VipDownloadRemindDialog. bind looks up the title, content and explanation
 * text views and the WeChat pay button, and assigns them to the dialog's fields. It also attaches
 * debounced click listeners that call onPayWechat and onPayAli. findRequiredView throws when an id
 * is missing from the layout, so the layout must contain all five views. unbind clears the four
 * stored fields; the Alipay button is never stored, so there is nothing to clear for it.
 */
package com.evralix.qianghongbao.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class VipDownloadRemindDialog$$ViewBinder<T extends VipDownloadRemindDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dlg_title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.dlg_title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tv_explain, "field 'tvExplain'");
    target.tvExplain = finder.castView(view, R.id.tv_explain, "field 'tvExplain'");
    view = finder.findRequiredView(source, R.id.btn_pay_wechat, "field 'btnPayWechat' and method 'onPayWechat'");
    target.btnPayWechat = finder.castView(view, R.id.btn_pay_wechat, "field 'btnPayWechat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPayWechat();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_pay_ali, "method 'onPayAli'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPayAli();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleBar = null;
    target.tvContent = null;
    target.tvExplain = null;
    target.btnPayWechat = null;
  }
}
