/*
 * Connects a TaskDetailShowDialog to its layout: bind looks up the reward text and the two buttons
 * by id, stores them in the dialog's package-visible fields, and attaches debounced click
 * listeners that call clickNormal, clickVip and clickToVip; unbind clears the three stored fields.
 */
package com.evralix.qianghongbao.task;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class TaskDetailShowDialog$$ViewBinder<T extends com.evralix.qianghongbao.task.TaskDetailShowDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so a layout missing
    // any of these ids fails at bind time rather than on first use.
    view = finder.findRequiredView(source, R.id.tv_reward, "field 'tvReward'");
    target.tvReward = finder.castView(view, R.id.tv_reward, "field 'tvReward'");
    view = finder.findRequiredView(source, R.id.btn_normal, "field 'btnNormal' and method 'clickNormal'");
    target.btnNormal = finder.castView(view, R.id.btn_normal, "field 'btnNormal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickNormal();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_vip, "field 'btnVIp' and method 'clickVip'");
    target.btnVIp = finder.castView(view, R.id.btn_vip, "field 'btnVIp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickVip();
      }
    });
    // rl_main gets only a click listener and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.rl_main, "method 'clickToVip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickToVip();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvReward = null;
    target.btnNormal = null;
    target.btnVIp = null;
  }
}
