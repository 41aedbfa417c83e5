package com.evralix.qianghongbao.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView that keeps the loaded image's aspect ratio: when one side is fixed
 * (e.g. match_parent width), the other follows the bitmap's proportions.
 */
public class AdjustableNetworkImageView extends NetworkImageView {

    public AdjustableNetworkImageView(Context context) {
        this(context, null);
    }

    public AdjustableNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustableNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = AdjustableImageView.adjustedSize(getDrawable(), widthMeasureSpec, heightMeasureSpec);
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(size[0], size[1]);
        }
    }
}
