/*
 * Binds six views of a SplashActivity-based target to its fields through ButterKnife, and clears
 * them again. bind looks up each view by resource id in the source and casts it to the field's
 * type, while unbind sets the same six fields to null, so both methods need the same field list.
 */
package com.evralix.qianghongbao.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evralix.qianghongbao.R;

public class SplashActivity$$ViewBinder<T extends com.evralix.qianghongbao.activity.SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the id is absent, so the layout must
    // contain every id listed.
    view = finder.findRequiredView(source, R.id.tv_tick_down, "field 'labelTickDown'");
    target.labelTickDown = finder.castView(view, R.id.tv_tick_down, "field 'labelTickDown'");
    view = finder.findRequiredView(source, R.id.splash_ad, "field 'mSplashAd'");
    target.mSplashAd = finder.castView(view, R.id.splash_ad, "field 'mSplashAd'");
    view = finder.findRequiredView(source, R.id.ad_timeout, "field 'mAdTimeout'");
    target.mAdTimeout = finder.castView(view, R.id.ad_timeout, "field 'mAdTimeout'");
    // The field mAdPoster takes the view with id splash_app_icon.
    view = finder.findRequiredView(source, R.id.splash_app_icon, "field 'mAdPoster'");
    target.mAdPoster = finder.castView(view, R.id.splash_app_icon, "field 'mAdPoster'");
    view = finder.findRequiredView(source, R.id.iv_ad, "field 'ivAd'");
    target.ivAd = finder.castView(view, R.id.iv_ad, "field 'ivAd'");
    view = finder.findRequiredView(source, R.id.rl_content, "field 'rlContent'");
    target.rlContent = finder.castView(view, R.id.rl_content, "field 'rlContent'");
  }

  /**
   * Nulling each field drops the target's references to the bound views.
   */
  @Override public void unbind(T target) {
    target.labelTickDown = null;
    target.mSplashAd = null;
    target.mAdTimeout = null;
    target.mAdPoster = null;
    target.ivAd = null;
    target.rlContent = null;
  }
}
