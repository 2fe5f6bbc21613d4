package com.valrerex.openupapp.edit_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adds images and texts on top of the picture in a MyPhotoEditorView and saves the result as one
 * bitmap. Every added view can be dragged to where it should sit.
 */
public class MyPhotoEditor {

    private final Context context;
    private final MyPhotoEditorView parentView;
    private final ArrayList<View> addedViews = new ArrayList<>();

    private MyPhotoEditor(Builder builder) {
        this.context = builder.context;
        this.parentView = builder.parentView;
    }

    /**
     * Adds an image over the picture, no larger than half the editor each way. With atBottom it
     * starts at the bottom centre, where a brand name goes; otherwise at the centre.
     */
    public void addImage(Bitmap desiredImage, boolean atBottom) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(desiredImage);
        imageView.setAdjustViewBounds(true);
        if (parentView.getWidth() > 0 && parentView.getHeight() > 0) {
            imageView.setMaxWidth(parentView.getWidth() / 2);
            imageView.setMaxHeight(parentView.getHeight() / 2);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (atBottom) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
        addViewToParent(imageView, params);
    }

    /**
     * Adds a line of text in the given typeface and colour at the centre of the picture.
     */
    public void addText(Typeface textTypeface, String text, int colorCodeTextView) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(colorCodeTextView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        if (textTypeface != null)
            textView.setTypeface(textTypeface);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addViewToParent(textView, params);
    }

    private void addViewToParent(View view, RelativeLayout.LayoutParams params) {
        view.setOnTouchListener(new DragTouchListener());
        parentView.addView(view, params);
        addedViews.add(view);
    }

    /**
     * Draws the editor as it is shown, picture and added views, into a new bitmap. A view that has
     * not been laid out yet has no size, and that is reported as a failure.
     */
    public void saveAsBitmap(MySaveSettings saveSettings, MyOnSaveBitmap onSaveBitmap) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (!saveSettings.isTransparencyEnabled())
                canvas.drawColor(Color.WHITE);
            parentView.draw(canvas);
        } catch (Exception e) {
            onSaveBitmap.onFailure(e);
            return;
        }
        if (saveSettings.isClearViewsEnabled())
            clearAllViews();
        onSaveBitmap.onBitmapReady(bitmap);
    }

    private void clearAllViews() {
        for (View view : addedViews)
            parentView.removeView(view);
        addedViews.clear();
    }

    /**
     * Moves a view with the finger.
     */
    private static class DragTouchListener implements View.OnTouchListener {

        private float lastX;
        private float lastY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
            }
            return false;
        }
    }

    public static class Builder {

        private final Context context;
        private final MyPhotoEditorView parentView;

        public Builder(Context context, MyPhotoEditorView photoEditorView) {
            this.context = context;
            this.parentView = photoEditorView;
        }

        public MyPhotoEditor build() {
            return new MyPhotoEditor(this);
        }
    }
}
