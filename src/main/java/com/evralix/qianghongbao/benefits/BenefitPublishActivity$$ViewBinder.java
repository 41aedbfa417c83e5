/*
 * Connects the publish screen's layout to BenefitPublishActivity. bind looks up each required view
 * by id in the given source, stores seven of them in the activity's fields, and attaches click
 * handlers that forward taps on two images and three buttons to the activity's methods. unbind
 * clears those seven fields again, so bind must run first and the fields are null afterwards.
 */
package com.evralix.qianghongbao.benefits;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evralix.qianghongbao.R;

public class BenefitPublishActivity$$ViewBinder<T extends BenefitPublishActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with an error naming the quoted field or method if an id is missing
     * from source, so the layout must contain every id listed here. castView then converts the
     * found view to the field's type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_page_title, "field 'pageTitle'");
        target.pageTitle = finder.castView(view, R.id.tv_page_title, "field 'pageTitle'");
        view = finder.findRequiredView(source, R.id.img_publish_head, "field 'imgPublishHead' and method 'pickImageFromGallery'");
        target.imgPublishHead = finder.castView(view, R.id.img_publish_head, "field 'imgPublishHead'");
        // Both images forward to pickImageFromGallery with the tapped view, and that method reads
        // the view's id to tell the head picture from the QR picture. The debouncing listener
        // drops further taps that arrive before the first one has been handled.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.pickImageFromGallery(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.img_publish_qr, "field 'imgPublishQr' and method 'pickImageFromGallery'");
        target.imgPublishQr = finder.castView(view, R.id.img_publish_qr, "field 'imgPublishQr'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.pickImageFromGallery(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.et_publish_title, "field 'etPublishTitle'");
        target.etPublishTitle = finder.castView(view, R.id.et_publish_title, "field 'etPublishTitle'");
        view = finder.findRequiredView(source, R.id.et_publish_desc, "field 'etPublishDesc'");
        target.etPublishDesc = finder.castView(view, R.id.et_publish_desc, "field 'etPublishDesc'");
        view = finder.findRequiredView(source, R.id.ll_page_publish, "field 'vgPublish'");
        target.vgPublish = finder.castView(view, R.id.ll_page_publish, "field 'vgPublish'");
        view = finder.findRequiredView(source, R.id.ll_page_pay, "field 'vgPublishPay'");
        target.vgPublishPay = finder.castView(view, R.id.ll_page_pay, "field 'vgPublishPay'");
        // The three buttons get only a click listener; no field holds them.
        view = finder.findRequiredView(source, R.id.btn_page_back, "method 'onPageBack'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.onPageBack();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_publish_pay, "method 'payForPublish'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.payForPublish();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_publish_now, "method 'publishBenefitNow'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.publishBenefitNow();
            }
        });
    }

    /**
     * Only the fields are cleared; the click listeners stay on the views.
     */
    @Override public void unbind(T target) {
        target.pageTitle = null;
        target.imgPublishHead = null;
        target.imgPublishQr = null;
        target.etPublishTitle = null;
        target.etPublishDesc = null;
        target.vgPublish = null;
        target.vgPublishPay = null;
    }
}
