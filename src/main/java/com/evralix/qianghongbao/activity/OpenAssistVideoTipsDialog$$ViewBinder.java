/*
 * Butter Knife binder for OpenAssistVideoTipsDialog: bind looks up five views by id, casts each
 * into the dialog field of the same name and sends debounced clicks on the confirm button to
 * onConfirm. findRequiredView fails when an id is missing from the layout, so all five views must
 * exist. unbind nulls the same five fields.
 */
package com.evralix.qianghongbao.activity;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class OpenAssistVideoTipsDialog$$ViewBinder<T extends OpenAssistVideoTipsDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dlg_plugin_progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.dlg_plugin_progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.dlg_unlock_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.dlg_unlock_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tv_shipin, "field 'tvShipin'");
    target.tvShipin = finder.castView(view, R.id.tv_shipin, "field 'tvShipin'");
    // A single lookup serves both the btnConfirm field and the click listener.
    view = finder.findRequiredView(source, R.id.dlg_action_confirm, "field 'btnConfirm' and method 'onConfirm'");
    target.btnConfirm = finder.castView(view, R.id.dlg_action_confirm, "field 'btnConfirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConfirm();
      }
    });
  }

  @Override public void unbind(T target) {
    target.progress = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.tvShipin = null;
    target.btnConfirm = null;
  }
}
