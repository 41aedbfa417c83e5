/*
 * ButterKnife binder for AccountAddCodeDialog: bind looks up the code field and the commit button
 * in the dialog's views, and unbind clears the field. Both lookups are required, so a layout
 * missing either id fails during bind.
 */
package com.evralix.qianghongbao.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class AccountAddCodeDialog$$ViewBinder<T extends com.evralix.qianghongbao.activity.AccountAddCodeDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_invite_code, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.et_invite_code, "field 'etCode'");
    view = finder.findRequiredView(source, R.id.btn_commit, "method 'clickCommit'");
    // The debouncing listener keeps a rapid double tap from calling clickCommit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickCommit();
      }
    });
  }

  @Override public void unbind(T target) {
    target.etCode = null;
  }
}
