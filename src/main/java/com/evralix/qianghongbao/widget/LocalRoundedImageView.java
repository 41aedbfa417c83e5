/*
 * A rounded image view that holds a locally supplied bitmap and shows it on the next layout pass
 * rather than at once: the setter stores the bitmap and requests layout, and onLayout then applies
 * it.
 */
package com.evralix.qianghongbao.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;

import com.makeramen.roundedimageview.RoundedImageView;

public class LocalRoundedImageView extends RoundedImageView{
    private Bitmap mLocalBitmap;
    /**
     * Set by the first non-null bitmap and never cleared here, so every later layout applies the
     * stored bitmap, even null.
     */
    private boolean mShowLocal;

    public void setLocalImageBitmap(Bitmap mLocalBitmap) {
        Log.e("Bitmap",(mLocalBitmap==null)+"");
        if (mLocalBitmap!=null) {
            Log.e("Bitmap","coming");
            mShowLocal = true;
        }
        this.mLocalBitmap = mLocalBitmap;
        requestLayout();
    }

    public LocalRoundedImageView(Context context) {
        this(context, null);
    }

    public LocalRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e("Bitmap1",""+mShowLocal);
        if(mShowLocal){
            Log.e("Bitmap1","coming232");
            // Runs on each layout pass, so the stored bitmap is reapplied every time once the flag
            // is set.
            setImageBitmap(mLocalBitmap);
        }
    }
}
