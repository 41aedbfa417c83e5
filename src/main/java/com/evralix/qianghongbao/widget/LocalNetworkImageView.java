package com.evralix.qianghongbao.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that keeps a bitmap set with setImageBitmap (e.g. a photo just picked from the
 * gallery). A plain NetworkImageView puts its default image or its url's image back on every layout
 * pass; this one applies the kept bitmap again after each pass, until setImageUrl is called.
 */
public class LocalNetworkImageView extends NetworkImageView {
    private Bitmap mLocalBitmap;

    public LocalNetworkImageView(Context context) {
        this(context, null);
    }

    public LocalNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mLocalBitmap = null;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mLocalBitmap = bm;
        super.setImageBitmap(bm);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Bitmap local = mLocalBitmap;
        super.onLayout(changed, left, top, right, bottom);
        if (local != null) {
            mLocalBitmap = local;
            super.setImageBitmap(local);
        }
    }
}
