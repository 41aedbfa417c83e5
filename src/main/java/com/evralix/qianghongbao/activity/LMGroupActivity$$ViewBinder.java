/*
 * Connects LMGroupActivity's countdown views to its fields. bind looks up the container and the
 * hour, minute and second text views by id and assigns them to the fields, and unbind sets the
 * same four fields back to null.
 */
package com.evralix.qianghongbao.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.evralix.qianghongbao.R;

// Generated code from Butterknife. Do not modify!
public class LMGroupActivity$$ViewBinder<T extends LMGroupActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails, quoting the field name, when an id is missing from the inflated
   * layout, so bind has to run after the activity's setContentView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_chronoscope, "field 'llChrono'");
    target.llChrono = finder.castView(view, R.id.ll_chronoscope, "field 'llChrono'");
    view = finder.findRequiredView(source, R.id.tv_ms_main_hours, "field 'tvCountDownHours'");
    target.tvCountDownHours = finder.castView(view, R.id.tv_ms_main_hours, "field 'tvCountDownHours'");
    view = finder.findRequiredView(source, R.id.tv_ms_main_mins, "field 'tvCountDownMins'");
    target.tvCountDownMins = finder.castView(view, R.id.tv_ms_main_mins, "field 'tvCountDownMins'");
    view = finder.findRequiredView(source, R.id.tv_ms_main_secs, "field 'tvCountDownSecs'");
    target.tvCountDownSecs = finder.castView(view, R.id.tv_ms_main_secs, "field 'tvCountDownSecs'");
  }

  @Override public void unbind(T target) {
    target.llChrono = null;
    target.tvCountDownHours = null;
    target.tvCountDownMins = null;
    target.tvCountDownSecs = null;
  }
}
