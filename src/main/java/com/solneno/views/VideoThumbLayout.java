package com.solneno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps a fixed width-to-height ratio for video thumbnails.
 */
public class VideoThumbLayout extends ImageView {

    private int mAspectRatioWidth = 174;
    private int mAspectRatioHeight = 102;


    public VideoThumbLayout(Context context) {
        super(context);
        init();
    }

    public VideoThumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoThumbLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatioHeight == mAspectRatioWidth) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Fit the aspect ratio inside the available space
        int newHeight = (int) ((float) (mAspectRatioHeight * width) / mAspectRatioWidth);
        // With 174:102, a width of 348 gives a height of 204. If only 100 px of height is free,
        // the width shrinks to 174*100/102 = 170 instead. An unspecified height limits nothing.
        if (newHeight > height && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = (int) ((float) (mAspectRatioWidth * height) / mAspectRatioHeight);
        } else {
            height = newHeight;
        }
        // EXACTLY makes the fitted size final whatever mode the parent passed.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
