/*
 * ButterKnife binder for AccountCodeHongbaoDialog: bind resolves the three text views and attaches
 * a debounced click to the hongbao area that calls clickOpen, and unbind clears the three view
 * fields. Every lookup is required, so a missing id fails during bind rather than later.
 */
package com.evralix.qianghongbao.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class AccountCodeHongbaoDialog$$ViewBinder<T extends com.evralix.qianghongbao.activity.AccountCodeHongbaoDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_num, "field 'tvNum'");
    target.tvNum = finder.castView(view, R.id.tv_num, "field 'tvNum'");
    view = finder.findRequiredView(source, R.id.tv_img_num, "field 'tvImgNum'");
    target.tvImgNum = finder.castView(view, R.id.tv_img_num, "field 'tvImgNum'");
    view = finder.findRequiredView(source, R.id.tv_invite_code, "field 'tvInviteCode'");
    target.tvInviteCode = finder.castView(view, R.id.tv_invite_code, "field 'tvInviteCode'");
    view = finder.findRequiredView(source, R.id.rl_hongbao, "method 'clickOpen'");
    // The click area itself is not stored on the target, so unbind has nothing to clear for it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickOpen();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvNum = null;
    target.tvImgNum = null;
    target.tvInviteCode = null;
  }
}
