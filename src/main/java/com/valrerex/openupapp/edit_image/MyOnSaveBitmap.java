package com.valrerex.openupapp.edit_image;

import android.graphics.Bitmap;

/**
 * Result of MyPhotoEditor.saveAsBitmap: the edited picture, or why it could not be made.
 */
public interface MyOnSaveBitmap {

    void onBitmapReady(Bitmap saveBitmap);

    void onFailure(Exception e);
}
