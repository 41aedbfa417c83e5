/*
 * Binds the views and the click handler of SponsorHongbaoDetatilActivity to the layout. bind looks
 * up each required view by id and stores it in the matching target field, and unbind clears those
 * fields again.
 */
package com.evralix.qianghongbao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class SponsorHongbaoDetatilActivity$$ViewBinder<T extends com.evralix.qianghongbao.activity.SponsorHongbaoDetatilActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description string naming the target field, which ButterKnife puts in the
   * error it raises when a required view is absent from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_nick, "field 'tvNick'");
    target.tvNick = finder.castView(view, R.id.tv_nick, "field 'tvNick'");
    view = finder.findRequiredView(source, R.id.btn_get_reward, "field 'btnGet' and method 'clickGet'");
    target.btnGet = finder.castView(view, R.id.btn_get_reward, "field 'btnGet'");
    // The same view found for btnGet also gets a debouncing listener, so rapid repeated taps are
    // collapsed before clickGet is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickGet();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_bg, "field 'ivBg'");
    target.ivBg = finder.castView(view, R.id.iv_bg, "field 'ivBg'");
    view = finder.findRequiredView(source, R.id.ll_chronoscope, "field 'llChrono'");
    target.llChrono = finder.castView(view, R.id.ll_chronoscope, "field 'llChrono'");
    view = finder.findRequiredView(source, R.id.tv_ms_main_hours, "field 'tvCountDownHours'");
    target.tvCountDownHours = finder.castView(view, R.id.tv_ms_main_hours, "field 'tvCountDownHours'");
    view = finder.findRequiredView(source, R.id.tv_ms_main_mins, "field 'tvCountDownMins'");
    target.tvCountDownMins = finder.castView(view, R.id.tv_ms_main_mins, "field 'tvCountDownMins'");
    view = finder.findRequiredView(source, R.id.tv_ms_main_secs, "field 'tvCountDownSecs'");
    target.tvCountDownSecs = finder.castView(view, R.id.tv_ms_main_secs, "field 'tvCountDownSecs'");
  }

  /**
   * Nulls every field set in bind so the target no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.tvNick = null;
    target.btnGet = null;
    target.ivBg = null;
    target.llChrono = null;
    target.tvCountDownHours = null;
    target.tvCountDownMins = null;
    target.tvCountDownSecs = null;
  }
}
