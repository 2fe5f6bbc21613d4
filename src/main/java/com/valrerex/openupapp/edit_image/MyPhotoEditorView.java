package com.valrerex.openupapp.edit_image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

/**
 * The editing surface: the picture being edited (getSource) with the images and texts that
 * MyPhotoEditor adds laid on top of it.
 */
public class MyPhotoEditorView extends RelativeLayout {

    private ImageView mImgSource;

    public MyPhotoEditorView(Context context) {
        super(context);
        init();
    }

    public MyPhotoEditorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyPhotoEditorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mImgSource = new ImageView(getContext());
        // Full width at the picture's own aspect ratio, centred in the editor.
        mImgSource.setAdjustViewBounds(true);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(mImgSource, params);
    }

    /**
     * The view that shows the picture being edited; callers load the picture into it.
     */
    public ImageView getSource() {
        return mImgSource;
    }
}
